// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings).
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
