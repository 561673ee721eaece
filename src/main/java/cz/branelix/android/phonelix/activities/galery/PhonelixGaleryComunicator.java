/*
 * Callbacks that the gallery fragments use on their host activity: update the send counter, open
 * an album, and set up or show the slide show for a list of items.
 */
package cz.branelix.android.phonelix.activities.galery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryAlbum;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;

import java.util.ArrayList;

public interface PhonelixGaleryComunicator {

    void setCounterFab(ArrayList<PhonelixGaleryItem> selectedData);

    void startAlbum(PhonelixGaleryAlbum album);

    void showSlideShow(View view, int position, PhonelixGaleryItem path);

    void setSlideShowPagerView(ArrayList<PhonelixGaleryItem> data, RecyclerView.LayoutManager layoutManager);
}
