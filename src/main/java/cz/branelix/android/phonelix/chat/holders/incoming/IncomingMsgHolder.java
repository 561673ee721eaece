/*
 * Incoming text message holder; txtGettingText looks up the same txtChatText id as the inherited
 * txtText, so both refer to one view.
 */
package cz.branelix.android.phonelix.chat.holders.incoming;

import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

/**
 * Název třídy: IncomingMsgHolder
 * Popis třídy: IncomingMsgHolder.
 *
 **/
public class IncomingMsgHolder extends AvatarHolder {

    public TextView txtGettingText;

    public IncomingMsgHolder(View itemView) {
        super(itemView);
        txtGettingText = (TextView) itemView.findViewById(R.id.txtChatText);
    }
}
