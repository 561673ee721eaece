/*
 * Outgoing voice message holder built on OutcomingMsgHolder, adding the ChatVoiceMsg view like the
 * incoming audio holder but without avatar views.
 */
package cz.branelix.android.phonelix.chat.holders.outcoming;

import android.view.View;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.custom_view.ChatVoiceMsg;

/**
 * Název třídy: OutcomingAudioMsgHolder
 * Popis třídy: OutcomingAudioMsgHolder.
 *
 **/
public class OutcomingAudioMsgHolder extends OutcomingMsgHolder {

    public ChatVoiceMsg chatVoiceMsg;

    public OutcomingAudioMsgHolder(View itemView) {
        super(itemView);

        chatVoiceMsg = (ChatVoiceMsg) itemView.findViewById(R.id.chatVoiceMsg);

    }
}
