package cz.branelix.android.phonelix.chat.background.carbon;

import org.jivesoftware.smack.packet.Message;

import unnamed.hc;

/**
 * Receives carbon copies that PhonelixCarbonManager has split into incoming, outgoing and group
 * invites.
 */
public interface OnCarbonListener {

    void onCarbonIncomingMsgRecivied(Message message);

    void onCarbonOutcommingMsgRecivied(Message message);

    void onGroupInvite(hc invite);
}
