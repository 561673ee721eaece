/*
 * Incoming picture holder extending AvatarHolder directly rather than IncomingMsgHolder, adding
 * only the GifImageView found under the picture id.
 */
package cz.branelix.android.phonelix.chat.holders.incoming;

import android.view.View;

import cz.branelix.android.phonelix.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Název třídy: IncomingImageHolder
 * Popis třídy: IncomingImageHolder.
 *
 **/
public class IncomingImageHolder extends AvatarHolder {

    public GifImageView picture;

    public IncomingImageHolder(View itemView) {
        super(itemView);
        picture = (GifImageView) itemView.findViewById(R.id.picture);
    }



}
