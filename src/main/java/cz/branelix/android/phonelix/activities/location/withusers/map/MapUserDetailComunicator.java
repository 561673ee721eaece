/*
 * Callbacks a user-detail row uses to open a contact or navigate.
 */
package cz.branelix.android.phonelix.activities.location.withusers.map;

import com.google.android.gms.maps.model.LatLng;

public interface MapUserDetailComunicator {
    void showContact(String email);
    void navigateTo(LatLng latLng);
}
