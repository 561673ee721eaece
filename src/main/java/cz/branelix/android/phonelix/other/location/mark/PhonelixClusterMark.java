/*
 * Wraps one user as a map cluster item whose values are all computed once in the constructor and
 * then only read by the getters. Position comes from the user's location, the title from the name,
 * the snippet from the location date formatted by PhonelixTime, and the marker bitmap from
 * PhonelixMapIconGenerator, which reuses a cached photo or initials image.
 */
package cz.branelix.android.phonelix.other.location.mark;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.PhonelixUserLocation;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixTime;

import java.text.ParseException;

public class PhonelixClusterMark implements PhonelixClusterItem
{
    private static final String TAG = "PhonelixClusterMark";
    private final LatLng position;
    private final String name;
    private final String snippet;
    private final String email;
    private final Bitmap bitmap;
    PhonelixMapIconGenerator markCreator;

    /**
     * The user's location must be set, because both the position and the snippet read from it.
     */
    public PhonelixClusterMark(Context context, PhonelixUser phonelixUser) {
        markCreator = new PhonelixMapIconGenerator(context);
        position = phonelixUser.getPhonelixUserLocation().getMapLocation();
        name = phonelixUser.getName();
        email = phonelixUser.getEmail();
        snippet = createDate(context, phonelixUser.getPhonelixUserLocation());
        bitmap = markCreator.createBitmp(phonelixUser.getName(), phonelixUser.getPhotoId());
    }

    /**
     * A ParseException is logged and leaves the snippet empty, so building the mark still
     * succeeds.
     */
    private String createDate(Context context, PhonelixUserLocation phonelixUserLocation) {
        String mdate = "";
        try {
            mdate = PhonelixTime.getTime(context,phonelixUserLocation.getDate().getTime(),true);
        } catch (ParseException e) {
            Log.i(TAG,"addMarks error", e);
        }
        return mdate;
    }


    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    /**
     * Returns the marker bitmap built in the constructor, not a photo id.
     */
    public Bitmap getPhotId(){
        return bitmap;
    }

    public String getEmail() {
        return email;
    }
}
