package cz.branelix.android.phonelix.custom_view.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * What a PhonelixMapFragment reports to the screen that holds it.
 */
public interface PhonelixMapComunicator {

    void onMapReady(GoogleMap googleMap, PhonelixMapFragment phonelixMapFragment);

    void onCurrentPositionSet(LatLng currentLocation);
}
