package cz.branelix.android.phonelix.other.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixSendPositionService;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;

/**
 * Singleton over the fused location provider. Every delivered update can also start
 * PhonelixSendPositionService.
 */
public final class PhonelixLocationManager implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final int GOOGLE_POSITION_REQUEST_DIALOG_RESULT_CODE = 5646;
    private static final String TAG = "PhonelixLocationManager";

    private final Context mContext;


    static private PhonelixLocationManager instance;

    Location location;

    /**
     * These stay -1 until a location has been read. After that they keep the last read value, even
     * when location is later set to null.
     */
    double latitude = -1;
    double longitude = -1;

    private PhonelixLocationListener listener;
    private PhonelixLocationListener oneTimeListener;

    private final LocationManager locationManager;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    // Location updates intervals in ms
    private static int UPDATE_INTERVAL = 60000; // 60 sec
    private static int FATEST_INTERVAL = 30000; // 30 sec
    private static int DISPLACEMENT = 100; // 100 meters


    // This is a singleton class
    private PhonelixLocationManager(Context context, PhonelixLocationListener listener) {
        instance = this;
        this.mContext = context;
        this.listener = listener;
        this.locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        setGooglePlayServices();
    }


    private PhonelixLocationManager(Context context) {
        instance = this;
        this.mContext = context;
        this.listener = null;
        this.locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        setGooglePlayServices();
    }


    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * the context.
     */
    public static PhonelixLocationManager getIntance(Context context) {
        if (instance == null)
            instance = new PhonelixLocationManager(context);
        return instance;
    }


    /**
     * Replaces any listener set earlier. Only one regular listener is held.
     */
    public static PhonelixLocationManager getIntance(Context context, PhonelixLocationListener listener) {
        if (instance != null)
            instance.setListener(listener);
        else
            instance = new PhonelixLocationManager(context, listener);

        return instance;
    }


    private void setListener(PhonelixLocationListener listener) {
        this.listener = listener;
    }


    /**
     * Without Play Services nothing is built, so mGoogleApiClient and mLocationRequest stay null.
     */
    private void setGooglePlayServices() {
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
            // Connecting is asynchronous. Updates start later in onConnected.
            mGoogleApiClient.connect();
        }
    }


    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public void getPosition(TextView textView) {
        try {
            getLocation();

        } catch (IllegalStateException e) {
            return;

        } catch (SecurityException e) {
            return;
        }

        if (this.location != null) {
            showPosition(textView);

        } else {
            textView.setText(R.string.location_unavailable);
        }
    }


    private void showPosition(TextView textView) {
        textView.setText("Vase aktuální gps souřadnice: \n Zeměpisná šířka: " + getLatitude() + " \n Zeměpisná délka: " + getLongitude());
    }


    /**
     * With both providers off, this returns the previous location without querying. When fused
     * location reports unavailable, location is cleared. A null last location also leaves latitude
     * and longitude as they were.
     */
    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public Location getLocation() {

        try {
            if (!checkNetworkdPositionEnable() && !checkGpsEnable())
                return location;

            if (LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient).isLocationAvailable()) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }

            } else {
                Log.i(TAG, "locationIs not avaible");
                location = null;
            }

        } catch (Exception e) {
            Log.e(TAG, "getLocaction error", e);
        }

        return location;
    }


    public boolean checkNetworkdPositionEnable() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    public boolean checkGpsEnable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * With providers off, this asks the user through the settings dialog and returns null.
     * Otherwise a null result registers locationListener, which is called on the next update only.
     */
    @UiThread
    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public Location getLocation(Activity activity, PhonelixLocationListener locationListener) {
        Location location = null;

        try {
            if (!checkNetworkdPositionEnable() && !checkGpsEnable()) {
                showPositionRequestDialog(activity);

            } else {
                location = getLocation();

                if (location == null)
                    setOneTimeListener(locationListener);
            }

        } catch (Exception e) {
        }

        return location;
    }


    /**
     * Holds a single listener, so a new one replaces any pending one.
     */
    public void setOneTimeListener(PhonelixLocationListener locationListener) {
        this.oneTimeListener = locationListener;
    }


    /**
     * Falls back to the last stored value, or -1, when location is null.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }


    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        return longitude;
    }


    /**
     * The check finishes asynchronously. On RESOLUTION_REQUIRED the system dialog's outcome
     * reaches the activity's onActivityResult with GOOGLE_POSITION_REQUEST_DIALOG_RESULT_CODE as
     * the request code.
     */
    public void showPositionRequestDialog(final Activity activity) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "showPositionRequestDialog SUCCESS");
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "showPositionRequestDialog RESOLUTION_REQUIRED");
                        // start dialog

                        try {
                            status.startResolutionForResult(activity, GOOGLE_POSITION_REQUEST_DIALOG_RESULT_CODE);

                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "showPositionRequestDialog error", e);
                        }

                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i(TAG, "showPositionRequestDialog SETTINGS_CHANGE_UNAVAILABLE");
                        break;
                }
            }
        });
    }


    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }


    /**
     * Balanced power. Updates come about every 60 s, no faster than every 30 s, and only after at
     * least 100 m of movement.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }


    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }


    public void removeLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }


    // load google map with position
    public static String getUrl(double latitude, double longitude) {
        // Coordinates go into q as "lat,lng" using Java's default double text, e.g. 50.08,14.42.
        return "http://maps.google.com/maps?z=5&t=m&q=" + latitude + "," + longitude;
    }


    public static String getUrl(String latitude, String longitude) {
        return "http://maps.google.com/maps?z=5&t=m&q=" + latitude + "," + longitude;
    }


    /**
     * Does nothing unless connected. The static instance stays set, so later getIntance calls
     * return this disconnected object.
     */
    public void destroy() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            removeLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Permission is checked only at connect time. If it is missing, no updates start until the
        // next connection.
        if (PhonelixPermision.checkLocationPermission(mContext))
            startLocationUpdates();
        else
            Log.e(TAG, "onConnected: app has no permision to show localization");
    }


    @Override
    public void onConnectionSuspended(int i) {
        // try to reconnect startLocationUpdates will be called then
        mGoogleApiClient.connect();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }


    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mContext);

        // Only user-resolvable errors are logged. Either way, Play Services are treated as
        // unavailable.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result))
                Log.e(TAG, "Google play location services is not avaible");

            return false;
        }

        return true;
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged: " + location.getAccuracy());

        if (listener != null) {
            // While a regular listener is set and the network provider is off, this return also
            // skips the one-time listener and the position service.
            if (!checkNetworkdPositionEnable())
                return;

            // Reloads from the fused last location rather than using the location passed in.
            getLocation();
            listener.onLocationChange();
        }

        if (oneTimeListener != null) {
            oneTimeListener.onLocationChange();
            // Cleared after one call, so it fires once per registration.
            oneTimeListener = null;
        }

        // send current position
        startPhonelixSendPositionService();
    }


    private void startPhonelixSendPositionService() {
        final Intent intent = new Intent(mContext, PhonelixSendPositionService.class);
        // Started on every update that reaches this point, each time with forceUpdateKey set.
        intent.putExtra("forceUpdateKey", true);
        mContext.startService(intent);
    }


    public interface PhonelixLocationListener {

        void onLocationChange();
    }
}
