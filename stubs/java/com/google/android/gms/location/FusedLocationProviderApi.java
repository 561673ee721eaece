// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderApi): hands on to
// Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        LocationManager lm = manager(client);
        return new LocationAvailability(lm.isProviderEnabled(PROVIDERS[0]) || lm.isProviderEnabled(PROVIDERS[1]));
    }

    /** The newest last known location of the enabled providers. */
    public Location getLastLocation(GoogleApiClient client) throws SecurityException {
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location l = lm.isProviderEnabled(provider) ? lm.getLastKnownLocation(provider) : null;
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) throws SecurityException {
        removeLocationUpdates(client, listener);
        android.location.LocationListener androidListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, androidListener);
        LocationManager lm = manager(client);
        for (String provider : PROVIDERS)
            if (lm.getProvider(provider) != null)
                lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, androidListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) manager(client).removeUpdates(androidListener);
    }
}
