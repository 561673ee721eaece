/*
 * Holder for image cells. It looks up the GIF-capable image view and uses the whole cell view as
 * the thumbnail view.
 */
package cz.branelix.android.phonelix.activities.galery.adapter.holders;

import android.view.View;

import cz.branelix.android.phonelix.R;

import pl.droidsonroids.gif.GifImageView;

public class PhonelixGaleryImageHolder extends PhonelixGaleryViewHolder {

    public GifImageView imageView;

    public PhonelixGaleryImageHolder(View thubView) {
        super(thubView);

        imageView = (GifImageView) thubView.findViewById(R.id.galeryImageView);
        this.thubView = thubView;
    }

}
