// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker the map keeps.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final Runnable changed;
    private LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; markers is the map's list, changed redraws the map. */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable changed) {
        this.markers = markers;
        this.changed = changed;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        markers.remove(this);
        changed.run();
    }
}
