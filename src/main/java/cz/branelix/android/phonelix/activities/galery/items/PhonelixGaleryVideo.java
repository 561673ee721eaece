/*
 * Adds a duration to a gallery item for video entries. Its parcel layout extends the base one: the
 * duration is written after the base fields and read after super(in), so both sides must keep that
 * order.
 */
package cz.branelix.android.phonelix.activities.galery.items;

import android.os.Parcel;
import android.os.Parcelable;

public class PhonelixGaleryVideo extends PhonelixGaleryItem {

    private long duration;

    public PhonelixGaleryVideo() {
        super();
    }

    protected PhonelixGaleryVideo(Parcel in) {
        super(in);
        duration = in.readLong();
    }

    public static final Parcelable.Creator<PhonelixGaleryVideo> CREATOR = new Parcelable.Creator<PhonelixGaleryVideo>() {
        @Override
        public PhonelixGaleryVideo createFromParcel(Parcel in) {
            return new PhonelixGaleryVideo(in);
        }

        @Override
        public PhonelixGaleryVideo[] newArray(int size) {
            return new PhonelixGaleryVideo[size];
        }
    };

    public void setDuration(long duration) {
        // Integer division stores whole seconds from a millisecond value, truncating; for example
        // 61500 becomes 61.
        this.duration = duration / 1000;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }
}
