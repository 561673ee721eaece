/*
 * Callback that receives the search result of the place row the user tapped.
 */
package cz.branelix.android.phonelix.activities.location.send.adapter;

import com.google.maps.model.PlacesSearchResult;

public interface NearPlacesAdapterListener {
    void onItemClick(PlacesSearchResult result);
}
