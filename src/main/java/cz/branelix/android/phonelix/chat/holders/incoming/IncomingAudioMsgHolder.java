/*
 * Incoming voice message holder that inherits the incoming text, avatar and base views and adds
 * the ChatVoiceMsg view found under the chatVoiceMsg id.
 */
package cz.branelix.android.phonelix.chat.holders.incoming;

import android.view.View;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.custom_view.ChatVoiceMsg;

/**
 * Název třídy: IncomingAudioMsgHolder
 * Popis třídy: IncomingAudioMsgHolder.
 *
 **/
public class IncomingAudioMsgHolder extends IncomingMsgHolder {

    public ChatVoiceMsg chatVoiceMsg;

    public IncomingAudioMsgHolder(View itemView) {

        super(itemView);
        chatVoiceMsg = (ChatVoiceMsg) itemView.findViewById(R.id.chatVoiceMsg);
    }


}
