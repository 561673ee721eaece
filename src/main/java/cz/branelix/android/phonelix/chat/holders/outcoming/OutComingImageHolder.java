/*
 * Outgoing picture holder that adds nothing to PictureHolder, giving outgoing images a holder type
 * of their own.
 */
package cz.branelix.android.phonelix.chat.holders.outcoming;

import android.view.View;

import cz.branelix.android.phonelix.chat.holders.PictureHolder;

/**
 * Název třídy: OutComingImageHolder
 * Popis třídy: OutComingImageHolder.
 *
 **/
public class OutComingImageHolder extends PictureHolder {

    public OutComingImageHolder(View itemView) {
        super(itemView);
    }



}
