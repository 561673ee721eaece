/*
 * Holder for album cells. It adds title and item-count text views on top of the image holder, so
 * album cells also get their thumbnail loaded through the image path.
 */
package cz.branelix.android.phonelix.activities.galery.adapter.holders;

import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

public class PhonelixGaleryAlbumHolder extends PhonelixGaleryImageHolder {

    public TextView txtTitle;
    public TextView txtNumOfItems;

    public PhonelixGaleryAlbumHolder(View view) {
        super(view);

        txtTitle = (TextView) view.findViewById(R.id.txtGaleryAlbumTitle);
        txtNumOfItems = (TextView) view.findViewById(R.id.txtNumOfAlbumItems);

    }
}
