/*
 * Receives XMPP message carbons for the inherited connection and routes each one to an
 * OnCarbonListener. A copy with no body, or whose sender cannot be mapped to an address, is
 * dropped. A conference message becomes a group invite. A message from the logged-in account is
 * reported as outgoing, and any other message as incoming.
 */
package cz.branelix.android.phonelix.chat.background.carbon;

import android.content.Context;

import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.carbons.CarbonCopyReceivedListener;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;

import org.jxmpp.jid.EntityBareJid;

public class PhonelixCarbonManager extends PhonelixChatSuperClass implements CarbonCopyReceivedListener {

    private static final String TAG = "PhonelixCarbonManager";

    /**
     * Context aplikace
     */
    private final Context context;

    /**
     * Listener na zachycene carbon messages
     */
    private OnCarbonListener listener;

    public PhonelixCarbonManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Metoda pro nastaveni carbonListeneru.
     * @param listener
     */
    public void setAsCarbonListerListener(OnCarbonListener listener) {
        // The inherited connection must already exist here, because the carbon manager is obtained
        // for it.
        CarbonManager carbonManager = CarbonManager.getInstanceFor(connection);
        carbonManager.addCarbonCopyReceivedListener(this);
        this.listener = listener;
    }

    @Override
    public void onCarbonCopyReceived(CarbonExtension.Direction direction, Message carbonCopy, Message wrappedMessage)
            {
        // Only the forwarded message is filtered; direction and the wrapping message are ignored,
        // and direction is instead derived from the sender.
        carbonMessagesFilter(carbonCopy);
    }

    /**
     * Filtr na carbon messages
     * @param message
     */
    private void carbonMessagesFilter(Message message) {
        String msg = message.getBody();
        String fromServer = getEmailFromServer(message.getFrom());
        if (fromServer == null || msg == null) {
            return;
        }
        if (isConferenceChat(message)) {
            // Passes the sender as a bare JID, or null when Smack cannot convert it.
            onGroupInvation(message.getFrom().asEntityBareJidIfPossible());
        } else {
            // Compares the logged-in nick with the sender's converted address to tell the
            // account's own copies apart.
            if (!getCurrentLogginNick().equals(fromServer)) {
                processMessage(message);
            } else {
                outgoingMessage(message);
            }
        }
    }

    /**
     * Preposelani pozvanky do skupinoveho chatu
     * @param room
     */
    private void onGroupInvation(EntityBareJid room) {
        listener.onGroupInvite(room);
    }

    /**
     * Preposelani incoming carbon zpravy
     * @param message
     */
    private void processMessage(Message message) {
        listener.onCarbonIncomingMsgRecivied(message);
    }

    /**
     * Preposelani outgoing carbon zpravy
     * @param message
     */
    private void outgoingMessage(Message message) {
        listener.onCarbonOutcommingMsgRecivied(message);
    }

}
