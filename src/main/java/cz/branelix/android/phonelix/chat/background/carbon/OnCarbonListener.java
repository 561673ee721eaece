/*
 * Callbacks that deliver carbon copies: incoming and outgoing chat messages, and group-chat
 * invitations carrying the room's bare JID.
 */
package cz.branelix.android.phonelix.chat.background.carbon;

import org.jivesoftware.smack.packet.Message;

import org.jxmpp.jid.EntityBareJid;

public interface OnCarbonListener {

    void onCarbonIncomingMsgRecivied(Message message);

    void onCarbonOutcommingMsgRecivied(Message message);

    void onGroupInvite(EntityBareJid invite);
}
