/*
 * Passes every Smack room invitation to PhonelixMultiUserChatManager.invitationReceived, ignoring
 * the inviter, reason, password and message. That method joins the room only if it is not already
 * joined.
 */
package cz.branelix.android.phonelix.chat.background.muc

import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.InvitationListener
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.packet.MUCUser
import org.jxmpp.jid.EntityJid

internal class StartListeningInvitationListener(private val manager: PhonelixMultiUserChatManager) : InvitationListener {

    override fun invitationReceived(connection: XMPPConnection?, chat: MultiUserChat, inviter: EntityJid?, reason: String?, password: String?, message: Message?, invite: MUCUser.Invite?) {
        manager.invitationReceived(chat)
    }

}
