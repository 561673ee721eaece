/*
 * Shared base for the chat classes: it holds the static XMPP connection and converts between user
 * emails and server JIDs. An email becomes a server local part by encoding "@" and "+" as dotted
 * words, and getEmailFromServer reverses that on any JID string. Connection state is checked
 * through checkIfIsOnline, whose order of checks decides which reason is reported. Direction and
 * conference detection depend on the logged-in username and the conference domain from the build
 * config.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;
import android.content.SharedPreferences;

import cz.branelix.android.phonelix.PhonelixAplication;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.forward.packet.Forwarded;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class PhonelixChatSuperClass {

    protected static final String domain = PhonelixBuildConfig.CHAT_ADDRESS;
    /**
     * 5222 is the standard XMPP client port.
     */
    protected static final int port = 5222;

    protected final Context context;
    private static final String TAG = "PhonelixChatSuperClass";
    /**
     * One connection is shared by every subclass and instance. Methods that read it, such as
     * isIncoming, need it to be set first.
     */
    protected static XMPPTCPConnection connection;



    public static XMPPTCPConnection getConnection() {
        return connection;
    }

    public PhonelixChatSuperClass(Context context) {
        this.context = context;
    }

    public static String getEmailForServer(String email) {
        return getEmailForServerWithoutDomain(email) + "@" + domain;
    }

    public static String getEmailForServerWithoutDomain(String email) {
        email = email.replace("@", ".at.");
        email = email.replace("+", ".nvplussign.");
        return email;
    }

    public static EntityBareJid getJidEmailForServer(String email) {
        String chatEmail = getEmailForServer(email);
        try {
            return JidCreate.entityBareFrom(chatEmail);
        } catch (XmppStringprepException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns the exception from checkIfIsOnline into a boolean and logs the reason.
     */
    public static boolean isOnline() {
        boolean isOnline = true;
        try {
            checkIfIsOnline();
        } catch (PhonelixChatOfflineException e) {
            Log.d(TAG, "isOnline error", e);
            isOnline = false;
        }
        return isOnline;
    }

    /**
     * Checks network, account, connection presence, connection, then authentication, in that
     * order. Only the first failure is reported.
     */
    public static void checkIfIsOnline() throws PhonelixChatOfflineException {
        Context appContext = PhonelixAplication.appContext;
        if (!PhonelixNetworkStatus.isOnline(appContext)) {
            throw new PhonelixChatOfflineException("Internet not avaible");
        } else if (!PhonelixAcountService.accountExist(appContext)) {
            throw new PhonelixChatOfflineException("Account does not exists");
        } else if (connection == null) {
            throw new PhonelixChatOfflineException("connection is null");
        } else if (!connection.isConnected()) {
            throw new PhonelixChatOfflineException("chat is not connected");
        } else if (!connection.isAuthenticated()) {
            throw new PhonelixChatOfflineException("chat is not authenticated");
        }
    }

    /**
     * Preferences are stored per user, in a file named by the email. The stored index points into
     * chatStatuts, and a missing value defaults to 0, which is online.
     */
    public static boolean isChatOffByUser(Context context) {
        String currentUser = PhonelixAcountService.getUserEmail(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(currentUser, Context.MODE_PRIVATE);
        int lastStatus = sharedPreferences.getInt("lastChatStatusKey", 0);
        PhonelixChatStatusTypes status = PhonelixChatStatus.chatStatuts[lastStatus];
        return status == PhonelixChatStatusTypes.OFFLINE;
    }

    /**
     * A message counts as incoming whenever its decoded sender differs from the logged-in user's
     * decoded nick.
     */
    protected static boolean isIncoming(String from) {
        return !getCurrentLogginNick().equals(from);
    }

    protected BareJid getCurrentLoginJid() {
        String email = PhonelixAcountService.getUserEmail(context);
        return getJidEmailForServer(email);
    }

    /**
     * Uses the configured resource name, or an empty resource if stringprep rejects it.
     */
    protected FullJid getCurrentLoginJidWithPrefernces() {
        EntityBareJid bareCurrentJid = getCurrentLoginJid().asEntityBareJidIfPossible();
        String resourceName = PhonelixBuildConfig.getResource(context);
        Resourcepart resourcepart;
        try {
            resourcepart = Resourcepart.from(resourceName);
        } catch (XmppStringprepException e) {
            Log.e(TAG, "getCurrentLoginPresence error", e);
            resourcepart = Resourcepart.EMPTY;
        }
        return JidCreate.fullFrom(bareCurrentJid, resourcepart);
    }

    protected static String getCurrentLogginNick() {
        // The username is turned into a String by concatenation before it is decoded.
        return getEmailFromServer(getConnection().getConfiguration().getUsername() + "");
    }


    // string methods

    public static String getEmailFromServer(Presence presence) {
        return getEmailFromServer(presence.getFrom());
    }

    public static String getEmailFromServer(Message message) {
        return getEmailFromServer(message.getFrom());
    }

    public static String getEmailFromServer(Jid jid) {
        return getEmailFromServer(jid.toString());
    }

    public static String getEmailFromServer(String from) {
        String[] userFrom = from.split("@");
        String to = userFrom[0];
        return getEmailFromServerWithoutDomail(to);
    }

    protected static String getEmailFromServerWithoutDomail(String email) {
        email = email.replace(".at.", "@");
        email = email.replace(".nvplussign.", "+");
        return email;
    }

    /**
     * In a room JID the member's nick is the resource. It is decoded and cut at the first "/".
     */
    public static String getEmailFromConference(Jid from) {
        String stringFrom = getEmailFromServer(from.getResourceOrNull().toString());
        String[] splitResource = stringFrom.split("/");
        return splitResource[0];
    }

    protected static boolean isConferenceChat(Forwarded forwarded) {
        Message message = (Message) forwarded.getForwardedStanza();
        return isConferenceChat(message);
    }

    /**
     * A message belongs to a conference if either the sender or the recipient is on the conference
     * domain.
     */
    protected static boolean isConferenceChat(Message message) {
        return message.getFrom().getDomain().toString().equals(PhonelixBuildConfig.CONFERENCE_CHAT_ADDRESS)
                || message.getTo().getDomain().toString().equals(PhonelixBuildConfig.CONFERENCE_CHAT_ADDRESS);
    }

    public static boolean isConferenceChat(Jid jid) {
        return jid.getDomain().toString().equals(PhonelixBuildConfig.CONFERENCE_CHAT_ADDRESS);
    }

    /**
     * Matches by substring, so any address containing the conference domain counts.
     */
    public static boolean isConferenceChatAddress(String adress) {
        return adress.contains(PhonelixBuildConfig.CONFERENCE_CHAT_ADDRESS);
    }

 }
