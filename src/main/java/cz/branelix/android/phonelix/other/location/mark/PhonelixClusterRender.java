/*
 * Customises how the clustering library draws user marks on the map. A single item shows its own
 * prebuilt bitmap. A group of two or more shows a count icon, a count title and, for small groups,
 * a comma-separated list of names, all produced by one PhonelixMapIconGenerator.
 */
package cz.branelix.android.phonelix.other.location.mark;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class PhonelixClusterRender extends DefaultClusterRenderer<PhonelixClusterItem> {
    /**
     * With a threshold of 1, any cluster holding two or more items is drawn as a cluster rather
     * than as separate marks.
     */
    private int minClusterSize = 1;
    private PhonelixMapIconGenerator mIconGenerator;
    private int maxClusterSnippetSize = 5;

    public PhonelixClusterRender(Context context, GoogleMap map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        mIconGenerator = new PhonelixMapIconGenerator(context);
    }


    private PhonelixMapIconGenerator getGenerator() {
        return mIconGenerator;
    }

    /**
     * Uses the bitmap each item built when it was created, so no drawing happens here.
     */
    protected void onBeforeClusterItemRendered(PhonelixClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getPhotId()));
    }

    protected void onBeforeClusterRendered(Cluster<PhonelixClusterItem> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(cluster.getSize())));
        markerOptions.title(getGenerator().createTitle(cluster.getSize()));
        // Names are listed only for clusters of at most four items, for example three users gives
        // "Ann, Bob, Eva". Larger clusters get no snippet.
        if (cluster.getSize() < maxClusterSnippetSize) {
            markerOptions.snippet(getGenerator().createSnippet(cluster));
        }
    }

    protected boolean shouldRenderAsCluster(Cluster<PhonelixClusterItem> cluster) {
        return cluster.getSize() > minClusterSize;
    }

}
