/*
 * Holds one gallery entry's file path, the id its loaded image is cached under and its selection
 * flag, and makes it Parcelable. The Parcel constructor reads bitmapId, path and then the checked
 * byte, the same order writeToParcel writes them, and subclasses append their own fields after the
 * base ones. The static helpers scan a list for checked items, which the fragments use to decide
 * between selection and slideshow.
 */
package cz.branelix.android.phonelix.activities.galery.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhonelixGaleryItem implements Parcelable{

    private static final String TAG = "PhonelixGaleryItem";
    private boolean checked;
    private String path;
    private String bitmapId;

    public PhonelixGaleryItem(){

    }

    /**
     * The read order must stay in step with writeToParcel, or fields land in the wrong members.
     */
    protected PhonelixGaleryItem(Parcel in) {
        bitmapId = in.readString();
        path = in.readString();
        checked = in.readByte() != 0;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The fragments pass the file path here, so the id usually equals getPath.
     */
    public void setBitmapId(String path) {
        this.bitmapId = path;
    }

    public String getBitmapId() {
        return bitmapId;
    }


    /**
     * Returns at the first checked item; an empty list gives false.
     */
    public static boolean isSomeChecked(ArrayList<? extends PhonelixGaleryItem> data){
        for (PhonelixGaleryItem item: data){
            if (item.isChecked()) return true;
        }
        return false;
    }

    /**
     * Builds a new list holding the same item objects in their original order; it is empty when
     * nothing is checked.
     */
    public static ArrayList<PhonelixGaleryItem> getChecked(ArrayList<? extends PhonelixGaleryItem> data){
        ArrayList<PhonelixGaleryItem> result = new ArrayList<>();
        for (PhonelixGaleryItem item: data){
            if (item.isChecked()){
                result.add(item);
            }
        }
        return result;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bitmapId);
        dest.writeString(path);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    /**
     * Always rebuilds the base class; PhonelixGaleryVideo declares its own CREATOR so its duration
     * is read back too.
     */
    public static final Creator<PhonelixGaleryItem> CREATOR = new Creator<PhonelixGaleryItem>() {
        @Override
        public PhonelixGaleryItem createFromParcel(Parcel in) {
            return new PhonelixGaleryItem(in);
        }

        @Override
        public PhonelixGaleryItem[] newArray(int size) {
            return new PhonelixGaleryItem[size];
        }
    };
}
