/*
 * Outgoing text message holder extending ViewHolder without avatar views; txtSendingText looks up
 * txtChatText, the same id as the inherited txtText, so both refer to one view.
 */
package cz.branelix.android.phonelix.chat.holders.outcoming;

import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.holders.ViewHolder;

/**
 * Název třídy: OutcomingMsgHolder
 * Popis třídy: OutcomingMsgHolder.
 *
 **/
public class OutcomingMsgHolder extends ViewHolder {

    public TextView txtSendingText;

    public OutcomingMsgHolder(View itemView) {
        super(itemView);
        txtSendingText = (TextView) itemView.findViewById(R.id.txtChatText);
    }


}
