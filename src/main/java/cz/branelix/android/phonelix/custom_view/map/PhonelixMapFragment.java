package cz.branelix.android.phonelix.custom_view.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.other.location.mark.PhonelixMapIconGenerator;

/**
 * Holds the MapView, reports the ready map to its comunicator (the activity, or whoever calls
 * setComunicator) and centres the map on the current position.
 */
public class PhonelixMapFragment extends Fragment implements OnMapReadyCallback, PhonelixLocationManager.PhonelixLocationListener {

    private static final float CURRENT_POSITION_ZOOM = 15f;

    private MapView mapView;
    private GoogleMap googleMap;
    private PhonelixMapComunicator comunicator;
    private Marker currentPositionMarker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhonelixMapComunicator)
            comunicator = (PhonelixMapComunicator) context;
    }

    public void setComunicator(PhonelixMapComunicator comunicator) {
        this.comunicator = comunicator;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(getContext());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (comunicator != null)
            comunicator.onMapReady(googleMap, this);
        showCurrentLocationRequest();
    }

    public void setCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        googleMap.setOnCameraIdleListener(listener);
    }

    public void setCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
        googleMap.setOnCameraMoveStartedListener(listener);
    }

    /**
     * Asks for the permission or the location settings when missing (their results come back
     * through PhonelixMapActivity); else centres the map on the position, now or on the next
     * update.
     */
    public void showCurrentLocationRequest() {
        if (googleMap == null || getActivity() == null)
            return;
        if (!PhonelixPermision.checkLocationPermission(getActivity())) {
            PhonelixPermision.requsetLocationPermision(getActivity());
            return;
        }
        Location location = PhonelixLocationManager.getIntance(getActivity()).getLocation(getActivity(), this);
        if (location != null)
            setCurrentPosition(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onLocationChange() {
        showCurrentLocationRequest();
    }

    private void setCurrentPosition(LatLng latLng) {
        if (currentPositionMarker != null)
            currentPositionMarker.remove();
        currentPositionMarker = googleMap.addMarker(new PhonelixMapIconGenerator(getActivity()).createMarker().position(latLng));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, CURRENT_POSITION_ZOOM));
        if (comunicator != null)
            comunicator.onCurrentPositionSet(latLng);
    }
}
