/*
 * Picture message holder adding a ProgressLayout, found under the imageSendingProgressLayout id,
 * and a GifImageView for the picture to the views ViewHolder already looks up.
 */
package cz.branelix.android.phonelix.chat.holders;

import android.view.View;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.custom_view.ProgressLayout;

import pl.droidsonroids.gif.GifImageView;

/**
 * Název třídy: PictureHolder
 * Popis třídy: PictureHolder.
 *
 **/
public class PictureHolder extends ViewHolder {


    public ProgressLayout progressLayout;
    public GifImageView picture;


    public PictureHolder(View itemView) {
        super(itemView);
        this.progressLayout = (ProgressLayout) itemView.findViewById(R.id.imageSendingProgressLayout);
        this.picture = (GifImageView) itemView.findViewById(R.id.picture);

    }



}
