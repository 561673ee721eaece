/*
 * Adds the sender avatar and online-status images to the base chat views; the incoming message,
 * incoming image and location holders extend it.
 */
package cz.branelix.android.phonelix.chat.holders.incoming;

import android.view.View;
import android.widget.ImageView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.holders.ViewHolder;

/**
 * Název třídy: AvatarHolder
 * Popis třídy: AvatarHolder.
 *
 **/
public class AvatarHolder extends ViewHolder {

    public ImageView avatar;

    public ImageView imgOnlineStatus;

    public AvatarHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
        imgOnlineStatus = (ImageView) itemView.findViewById(R.id.imgOnlineStatus);
    }


}
