/*
 * Bundles the extra data of a chat attachment: image width and height, a location's latitude and
 * longitude, and a file size. It travels inside a ChatRecord parcel. Each constructor fills the
 * values it is given and sets every other field to -1, which serves as the "not set" marker. The
 * parcel form writes the five values in a fixed order that the Parcel constructor reads back.
 */
package cz.branelix.android.phonelix.items.record;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRecordUriParams implements Parcelable {
    public static final Parcelable.Creator<ChatRecordUriParams> CREATOR = new Parcelable.Creator<ChatRecordUriParams>() {
        public ChatRecordUriParams createFromParcel(Parcel parcel) {
            return new ChatRecordUriParams(parcel);
        }

        public ChatRecordUriParams[] newArray(int size) {
            return new ChatRecordUriParams[size];
        }
    };
    private int bitmapWidth;
    private int bitmapHeight;
    private double lantitude;
    private double longtitude;
    private long fileSize;

    public ChatRecordUriParams() {
        bitmapWidth = -1;
        bitmapHeight = -1;
        lantitude = -1;
        longtitude = -1;
        fileSize = -1;
    }

    /**
     * Location-only form: the size and both image dimensions are set to -1.
     */
    public ChatRecordUriParams(double lantitude, double longtitude){
        bitmapWidth = -1;
        bitmapHeight = -1;
        fileSize = -1;
        this.lantitude = lantitude;
        this.longtitude = longtitude;
    }


    public ChatRecordUriParams(int bitmapWidth, int bitmapHeight,
                               long fileSize, double lantitude, double longtitude){
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.fileSize = fileSize;
        this.lantitude = lantitude;
        this.longtitude = longtitude;
    }

    /**
     * File-size-only form: the image size and location are set to -1.
     */
    public ChatRecordUriParams(long fileSize){
        bitmapWidth = -1;
        bitmapHeight = -1;
        lantitude = -1;
        longtitude = -1;
        this.fileSize = fileSize;
    }

    /**
     * Reads width, height, latitude, longitude and size in the same order writeToParcel writes
     * them.
     */
    protected ChatRecordUriParams(Parcel in) {
        this.bitmapWidth = in.readInt();
        this.bitmapHeight = in.readInt();
        this.lantitude = in.readDouble();
        this.longtitude = in.readDouble();
        this.fileSize = in.readLong();
    }

    /**
     * Parses the resolution from text, e.g. "1920" and "1080". Text that isn't an integer makes
     * Integer.parseInt throw NumberFormatException and no object is built.
     */
    public ChatRecordUriParams(String resolutionWidth, String resolutionHeight){
        lantitude = -1;
        longtitude = -1;
        fileSize = -1;
        bitmapWidth = Integer.parseInt(resolutionWidth);
        bitmapHeight = Integer.parseInt(resolutionHeight);
    }

    public void setBitmapWidth(int bitmapWidth){
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapWidth(){
        return bitmapWidth;
    }

    public void setBitmapHeight(int bitmapHeight){
        this.bitmapHeight = bitmapHeight;
    }

    public int getBitmapHeight(){
        return bitmapHeight;
    }

    public void setFileSize(long fileSize){
        this.fileSize= fileSize;
    }

    public long getFileSize(){
        return fileSize;
    }

    public void setLantitude(double lantitude){
        this.lantitude = lantitude;
    }

    public double getLantitude(){
        return lantitude;
    }

    public void setLongtitude(double longtitude){
        this.longtitude = longtitude;
    }

    public double getLongtitude(){
        return longtitude;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bitmapWidth);
        dest.writeInt(this.bitmapHeight);
        dest.writeDouble(this.lantitude);
        dest.writeDouble(this.longtitude);
        dest.writeLong(this.fileSize);
    }
}
