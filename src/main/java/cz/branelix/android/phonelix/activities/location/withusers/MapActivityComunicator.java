/*
 * Contract that a host activity fulfils for its map and user-list fragments: load state, a
 * one-shot zoom target, the current location, the user lists and change callbacks.
 */
package cz.branelix.android.phonelix.activities.location.withusers;

import android.location.Location;

import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.ArrayList;

public interface MapActivityComunicator {

    boolean firstLoadComplete();

    String getZoomEmail();

    Location getCurrentLocation();

    ArrayList<PhonelixUser> getData();

    ArrayList<PhonelixUser> getFilteredData();

    void requestShowOnMap(int position);

    void onShowOfflineUsersChange();
}
