/*
 * Extends UserLocation with a local integer id, Parcelable support and conversion to a map LatLng.
 * A missing date or geolocation is written to the parcel as the sentinel -1 and turned back into
 * null on reading, so null survives the round trip. The id starts at -1 in the public
 * constructors, while the Parcel constructor restores the written value.
 */
package cz.branelix.android.phonelix.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import cz.branelix.phonelix.location.Geolocation;
import cz.branelix.phonelix.location.UserLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhonelixUserLocation extends UserLocation implements Parcelable {

    private int id;

    public PhonelixUserLocation() {
        super();
        this.id = -1;
    }

    /**
     * Copies only the date and geolocation from the source; the id starts at -1.
     */
    public PhonelixUserLocation(final UserLocation userLocation) {
        super();
        this.id = -1;
        this.setDate(userLocation.getDate());
        this.setLocation(userLocation.getLocation());
    }

    /**
     * Reads id, date millis, then latitude and longitude, matching writeToParcel; Java evaluates
     * arguments left to right, so latitude is read before longitude.
     */
    protected PhonelixUserLocation(Parcel in) {
        super();
        this.id = in.readInt();
        setParcelableDate(in.readLong());
        setGeolocationParcelable(in.readDouble(), in.readDouble());
    }

    public static final Creator<PhonelixUserLocation> CREATOR = new Creator<PhonelixUserLocation>() {
        @Override
        public PhonelixUserLocation createFromParcel(Parcel in) {
            return new PhonelixUserLocation(in);
        }

        @Override
        public PhonelixUserLocation[] newArray(int size) {
            return new PhonelixUserLocation[size];
        }
    };

    public void setId(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Requires a geolocation to be set; with a null location getLatitude is called on null and
     * throws NullPointerException.
     */
    public LatLng getMapLocation() {
        Geolocation geolocation = this.getLocation();
        return new LatLng(geolocation.getLatitude(), geolocation.getLongitude());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(getDateToParcelable());
        Geolocation geolocation = getLocation();
        if (geolocation != null) {
            dest.writeDouble(geolocation.getLatitude());
            dest.writeDouble(geolocation.getLongitude());
        } else {
            // -1 for both coordinates marks a missing location; setGeolocationParcelable maps that
            // pair back to null.
            dest.writeDouble(-1);
            dest.writeDouble(-1);
        }
    }

    private void setParcelableDate(final long time) {
        // -1 is the value getDateToParcelable writes for a null date.
        if(time == -1) {
            setDate(null);
        } else {
            setDate(new Date(time));
        }
    }

    private long getDateToParcelable() {
        Date date = getDate();
        if(date == null){
            return -1;
        } else {
            return date.getTime();
        }
    }

    private void setGeolocationParcelable(final double latitude, final double longitude) {
        if(latitude == -1 && longitude==-1) {
            this.setLocation(null);
        } else {
            this.setLocation(new Geolocation(latitude, longitude));
        }
    }

    /**
     * Builds a new list holding the same objects, since List<PhonelixUserLocation> is not a
     * subtype of List<UserLocation> in Java generics.
     */
    public static List<UserLocation> getUserLocations(List<PhonelixUserLocation> list) {
        List<UserLocation> userLocationList = new ArrayList<>();
        for(PhonelixUserLocation location : list) {
            userLocationList.add(location);
        }
        return userLocationList;
    }
}
