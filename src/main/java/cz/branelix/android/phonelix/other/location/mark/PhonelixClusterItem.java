/*
 * Map cluster item that also supplies a ready marker bitmap and an email.
 */
package cz.branelix.android.phonelix.other.location.mark;

import android.graphics.Bitmap;

import com.google.maps.android.clustering.ClusterItem;

public interface PhonelixClusterItem extends ClusterItem{
    Bitmap getPhotId();
    String getEmail();
}
