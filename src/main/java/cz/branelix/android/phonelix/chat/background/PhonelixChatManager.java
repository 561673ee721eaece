/*
 * Runs one XMPP chat session over Smack and connects it to local storage, UI listeners and
 * notifications. connect builds a TLS-required TCP connection and registers this object and the
 * message, carbon, presence, friendship and message-event listeners before opening the stream.
 * login then triggers authenticated, which turns on carbons, loads the roster, syncs history and
 * restores the saved presence. Incoming and carbon messages become ChatRecords that are stored in
 * messageDatabase and handed to the static listener list, filtered by each listener's email.
 * Outgoing messages are queued and sent on AsyncTask pool threads. connect or connectRequest must
 * run before login, and the connection field is static, so it is shared with the static
 * disconnect.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.chat.background.carbon.OnCarbonListener;
import cz.branelix.android.phonelix.chat.background.carbon.PhonelixCarbonManager;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParams;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParseExpcetion;
import cz.branelix.android.phonelix.chat.background.history.PhonelixChatHistoryListener;
import cz.branelix.android.phonelix.chat.background.history.PhonelixChatHistoryManager;
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRoster;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.other.security.PhonelixSslManager;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.userlist.User;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Implements the history listener and Smack's ConnectionListener on itself, so synced history
 * records and connection lifecycle callbacks arrive here. The connection, messageDatabase, context
 * and phonelixChatListener fields it uses come from PhonelixChatManagerSuperClass.
 */
public class PhonelixChatManager extends PhonelixChatManagerSuperClass
        implements PhonelixChatHistoryListener, ConnectionListener {

    private final static String TAG = "PhonelixChatManager";

    /**
     * Intent actions sent by sendBroadCast(String) as plain broadcasts with no extras.
     * CHAT_OFFLINE is not sent anywhere in this class.
     */
    public static final String SYNCH_HISTORY_COMPLETE = "cz.branelix.android.phonelix.SYNCH_HISTORY_COMPLETE";
    public static final String CHAT_ROSTER_LOAD = "cz.branelix.android.phonelix.CHAT_ROSTER_LOAD";
    public static final String CHAT_AUTHENTICATED = "cz.branelix.android.phonelix.CHAT_AUTHENTICATED";
    public final static String CHAT_LISTENERS_REQUEST = "cz.branelix.android.phonelix.CHAT_LISTENERS_REQUEST";
    public final static String CHAT_OFFLINE = "cz.branelix.android.phonelix.CHAT_OFFLINE";
    /**
     * Key in a SharedPreferences file named after the current account email. It stores the list
     * position of the last chosen status, not the enum itself.
     */
    public final static String LAST_STATUS_KEY = "lastChatStatusKey";


    /**
     * Shared by every instance. add, remove and listenersSnapshot lock on this list. Dispatch code
     * loops over a snapshot, so a listener can add or remove itself during a callback.
     */
    private static ArrayList<PhonelixChatListener> listeners = new ArrayList<>();
    /**
     * Unlike the chat listener list, this list is not locked anywhere, and onLocalStatusChange
     * iterates it directly.
     */
    private static ArrayList<LocalStatusListener> currentStatusListeners = new ArrayList<>();


    private PhonelixChatHistoryManager chatHistoryManager;
    /**
     * Created lazily by getNameFromServer on first use, then shared by all instances.
     */
    private static WpServices wpServices;

    private PhonelixFrindShipManager frindShipManager;
    private PhonelixMultiUserChatManager phonelixMultUserChat;
    private PhonelixRoster phonelixRoster;
    private PhonelixCarbonManager phonelixCarbonManager;
    private PhonelixContactsManager contacsManager;

    /**
     * Cleared in onSynchHistoryComplete once the history sync has finished. It is public and
     * static, so other code can set it.
     */
    public static boolean firstLoging;

    private PhonelixNotificationManager notificationManager;


    /**
     * Milliseconds, passed to setConnectTimeout. The reply timeouts in connect use the same 15000
     * as a literal.
     */
    private final int CONNECTION_TIMEOUT = 15000; //15 sec

    /**
     * Both constructors run init after the superclass constructor, so the helper managers exist
     * before any connect call.
     */
    public PhonelixChatManager(Context context) {
        super(context);
        init();
    }

    public PhonelixChatManager(Context context, PhonelixChatListener phonelixChatListener) {
        super(context, phonelixChatListener);
        init();
    }

    /**
     * Duplicates are rejected through contains, which compares with equals. Registering the same
     * listener twice leaves one entry.
     */
    public static void addChatListener(PhonelixChatListener toAdd) {
        synchronized (listeners) {
            if (!listeners.contains(toAdd)) {
                listeners.add(toAdd);
            }
        }
    }

    public static void removeChatListener(PhonelixChatListener toRemove) {
        synchronized (listeners) {
            listeners.remove(toRemove);
        }
    }

    /** A copy to loop over, as listeners are added and removed on other threads meanwhile. */
    public static ArrayList<PhonelixChatListener> listenersSnapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Returns the shared list itself rather than a copy, and does not take the lock that
     * listenersSnapshot takes.
     */
    public static ArrayList<PhonelixChatListener> getListeners() {
        return listeners;
    }

    public static void addCurrentStatusListener(LocalStatusListener toAdd) {
        if (!currentStatusListeners.contains(toAdd)) {
            currentStatusListeners.add(toAdd);
        }
    }

    public static void removeCurrentStatusListener(LocalStatusListener toRemove) {
        currentStatusListeners.remove(toRemove);
    }

    public static void clearAllCurrentStatusListeners() {
        currentStatusListeners.clear();

    }

    public static void onCreate(Context context) {
    }

    public static void onDestroy() {
        Thread worker = new Thread(new Runnable() {
            public void run() {

                try {
                    disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "onDestroy error", e);
                }
            }
        });
        worker.start();
    }

    /**
     * phonelixRoster is not created here. setConnectionListener makes a new one for each
     * connection.
     */
    private void init() {
        notificationManager = new PhonelixNotificationManager(context);
        chatHistoryManager = new PhonelixChatHistoryManager(context, this);
        phonelixCarbonManager = new PhonelixCarbonManager(context);
        contacsManager = new PhonelixContactsManager(context);
        frindShipManager = new PhonelixFrindShipManager(context);
        phonelixMultUserChat = new PhonelixMultiUserChatManager(context);
    }

    /**
     * Tears down any current session, builds a new one and blocks until the roster has loaded.
     * AlreadyLoggedInException counts as success: it broadcasts ONLINE and resends the saved
     * presence instead of throwing. Any other failure broadcasts OFLINE with the localized error
     * text and is rethrown as PhonelixChatOfflineException carrying the original message.
     */
    public void reconnectChat(String email, String password) throws PhonelixChatOfflineException {
        try {
            Log.i(TAG, "reconnect to chat starti");
            disconnect();
            connectAndLoginRequest(email, password);
            Log.i(TAG, "reconnect Going to load roster items");
            PhonelixRoster.loadRosterAndWait();
            Log.e(TAG, "reconnect complete");
        } catch (SmackException | IOException | XMPPException | InterruptedException e) {
            if (!(e instanceof SmackException.AlreadyLoggedInException)) {
                Log.e(TAG, "ChatConnection error", e);
                sendBroadCast(OnlineStatus.OFLINE, context.getString(R.string.chat_connection_error));
                throw new PhonelixChatOfflineException(e.getMessage());
            } else {
                sendBroadCast(OnlineStatus.ONLINE, null);
                setLastChatStatus();
            }

        }
    }

    /**
     * A new connection is built only when none exists or the current one is not connected. A live
     * connection is kept as it is, and email and password are then ignored.
     */
    public void connectRequest(String email, String password) throws UnknownHostException, XmppStringprepException,
            IOException, XMPPException, SmackException, InterruptedException {
        if (connection == null || !connection.isConnected()) {
            connect(email, password);
        }

    }

    /**
     * login runs on whatever connection connectRequest left in place, which may be an existing
     * one.
     */
    public void connectAndLoginRequest(String email, String password) throws UnknownHostException,
            XmppStringprepException, IOException, XMPPException, SmackException, InterruptedException {
        connectRequest(email, password);
        login();
    }


    /**
     * The email is converted by getEmailForServerWithoutDomain before use as the username. The
     * same CHAT_ADDRESS value serves both as the resolved host and as the XMPP domain, on port
     * 5222. Because setSendPresence(false) is set, no presence goes out on login;
     * setLastChatStatus sends it after authentication.
     */
    private void connect(String email, String password) throws UnknownHostException, XmppStringprepException,
            IOException, XMPPException, SmackException, InterruptedException {
        email = getEmailForServerWithoutDomain(email);

        InetAddress chatAdress = InetAddress.getByName(PhonelixBuildConfig.CHAT_ADDRESS);

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(chatAdress)
                .setXmppDomain(PhonelixBuildConfig.CHAT_ADDRESS)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomSSLContext(getSslContext())
                .setDebuggerEnabled(true)
                .setSendPresence(false)
                .setCompressionEnabled(isCompressionEnabled())
                .setPort(5222)
                .setConnectTimeout(CONNECTION_TIMEOUT)
                .setResource(PhonelixBuildConfig.getResource(context))
                .setUsernameAndPassword(email, password);


        // The static field is assigned before setConnectionListener, because every getInstanceFor
        // call made there is keyed on this new connection.
        connection = new XMPPTCPConnection(builder.build());

        // Stream management with resumption lets Smack resume a dropped session. authenticated
        // then receives resumed=true and runs its full setup again.
        connection.setUseStreamManagement(true);
        connection.setPacketReplyTimeout(15000);
        connection.setReplyTimeout(15000);
        connection.setUseStreamManagementResumption(true);


        // Listeners are attached before connectOrThrow, so connected and the later authenticated
        // callback reach this object.
        setConnectionListener();

        connectOrThrow(connection);
    }

    /**
     * Compression is tied to PhonelixNetworkStatus.isAsDataConection for the current context.
     */
    private boolean isCompressionEnabled() {
        return PhonelixNetworkStatus.isAsDataConection(context);
    }


    /**
     * Checked SSL setup errors are wrapped in RuntimeException, so connect fails with an unchecked
     * exception before any network I/O if no SSLContext can be built.
     */
    private SSLContext getSslContext() {
        try {
            return PhonelixSslManager.getSslContextOrThrow();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Log.e(TAG, "getSslContext copFile error", e);
            throw new RuntimeException(e);

        }


    }

    /**
     * Non-throwing wrapper used by reconnectionFailed. Failures are logged.
     * AlreadyConnectedException means the link is up, so it is the one case that does not
     * broadcast OFLINE.
     */
    private void connect(XMPPTCPConnection connection) {
        try {
            connectOrThrow(connection);
        } catch (IOException | XMPPException | SmackException | InterruptedException e) {
            Log.e(TAG, "reconnectionFailed error", e);
            if (!(e instanceof SmackException.AlreadyConnectedException)) {
                sendBroadCast(OnlineStatus.OFLINE, context.getString(R.string.chat_connection_error));
            }
        }
    }

    /**
     * Times connect() with the wall clock and logs the elapsed milliseconds. For example, a start
     * at 1000 and an end at 1850 logs 850.
     */
    private void connectOrThrow(XMPPTCPConnection connection) throws
            IOException, XMPPException, SmackException, InterruptedException {

        Log.i(TAG, "connecting to chat");
        long time = System.currentTimeMillis();

        connection.connect();

        long overalTime = System.currentTimeMillis() - time;
        Log.i(TAG, "connectiongTime: " + overalTime);
    }

    /**
     * Precondition: connect must already have set connection for this session.
     */
    public void login() throws IOException, XMPPException, SmackException, InterruptedException {
        connection.login();
    }

    /**
     * static synchronized locks on the class, so two disconnects cannot interleave.
     * Auto-reconnection is turned off first so Smack does not reopen the stream being closed. The
     * finally block clears the field even if a step throws, so the next connectRequest builds a
     * fresh connection.
     */
    @WorkerThread
    static synchronized public void disconnect() {
        if (connection != null) {
            try {
                disableReconictionManager();
                connection.removeAllRequestAckPredicates();
                connection.removeAllStanzaAcknowledgedListeners();
                connection.removeAllStanzaIdAcknowledgedListeners();
                connection.disconnect();

            } finally {
                connection = null;
                Log.i(TAG, "chat disconected");
            }
        }
    }

    private void enableReconectionManager() {
        ReconnectionManager manager = ReconnectionManager.getInstanceFor(connection);
        manager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
        manager.enableAutomaticReconnection();
    }

    /**
     * Works on the static connection. In this class it runs inside disconnect's null check and
     * from authenticated.
     */
    public static void disableReconictionManager() {
        ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
    }

    private void enableKeepAlive(boolean enable) {
    }

    /**
     * Each call creates a new PhonelixRoster and registers listeners on the current connection.
     * The CHAT_LISTENERS_REQUEST broadcast goes out last, once every listener is in place.
     */
    private void setConnectionListener() {

        phonelixRoster = new PhonelixRoster(context);
        connection.addConnectionListener(this);
        phonelixCarbonManager.setAsCarbonListerListener(new OnMessageReciviedListener());
        setChatListener();
        setOnFrindShipListen();
        setMessageListener();
        setUserStasusChangeListener();
        sendBroadCast(CHAT_LISTENERS_REQUEST);

    }






    private void setOnFrindShipListen() {
        frindShipManager.startListening();
    }


    /**
     * The listener is registered before reload, so the load triggered here is reported. On
     * success, CHAT_ROSTER_LOAD is broadcast from the main looper 1000 ms later. A failed load is
     * only logged.
     */
    private void onChatLoadListener() {
        Roster roster = Roster.getInstanceFor(getConnection());
        roster.addRosterLoadedListener(new RosterLoadedListener() {
            @Override
            public void onRosterLoaded(Roster roster) {
                Log.i(TAG, "rosterLoaded");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhonelixChatManager.this.sendBroadCast(CHAT_ROSTER_LOAD);
                    }
                }, 1000);

            }

            @Override
            public void onRosterLoadingFailed(Exception e) {
                Log.e(TAG, "onRosterLoadingFailed", e);

            }
        });
        // Reload errors such as not being logged in are logged, and no roster broadcast follows.
        try {
            roster.reload();
        } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG, "onChatLoadListener error", e);
        }

    }


    /**
     * Maps the app status to type, mode and priority. ONLINE and CHAT keep priority 20, AWAY and
     * LONG_AWAY use 10, DO_NOT_DISTURB uses 5, and OFFLINE sends type unavailable with priority 0.
     * For example, AWAY gives type available, mode away, priority 10. Any other enum value throws
     * IllegalArgumentException.
     */
    private static Presence getPresence(PhonelixChatStatusTypes phonelixCatStatus, String statusMsg) {
        Presence.Type type = Presence.Type.available;
        Presence.Mode presenceMode = Presence.Mode.available;
        int priority = 20;

        switch (phonelixCatStatus) {
            case ONLINE:
                presenceMode = Presence.Mode.available;
                break;
            case CHAT:
                presenceMode = Presence.Mode.chat;
                break;
            case AWAY:
                presenceMode = Presence.Mode.away;
                priority = 10;
                break;
            case LONG_AWAY:
                presenceMode = Presence.Mode.xa;
                priority = 10;
                break;
            case DO_NOT_DISTURB:
                presenceMode = Presence.Mode.dnd;
                priority = 5;
                break;
            case OFFLINE:
                type = Presence.Type.unavailable;
                priority = 0;
                break;
            default:
                throw new IllegalArgumentException("Uknown phonelixCatStatus: " + phonelixCatStatus.toString());
        }
        return new Presence(type, statusMsg, priority, presenceMode);
    }

    /**
     * Checks the connection before sending. The status is persisted only when saveAsLastStatus is
     * true, and only after the stanza was sent without an exception.
     */
    public void setPrezenceMode(PhonelixChatStatusTypes phonelixCatStatus, String statusMsg, boolean saveAsLastStatus)
            throws PhonelixChatOfflineException {
        checkIfIsOnline();
        setPrezenceMode(getPresence(phonelixCatStatus, statusMsg));
        if (saveAsLastStatus) {
            saveChatStatus(phonelixCatStatus);
        }
    }

    /**
     * Offline errors are logged and swallowed, so a reconnect path never fails because the
     * presence could not be restored.
     */
    public void setLastChatStatus() {
        Presence phonelixCatStatus = getLastChatStatus();
        try {
            Log.i(TAG, "setLastChatStatus: " + phonelixCatStatus.getMode());
            setPrezenceMode(phonelixCatStatus);
        } catch (PhonelixChatOfflineException e) {
            Log.e(TAG, "setLastChatStatus error", e);
        }
    }

    /**
     * Reads the prefs file of the current account. With nothing stored, position 0 is used, and
     * PhonelixChatStatus.getLastStatusPresence maps the position back to a Presence.
     */
    public Presence getLastChatStatus() {
        SharedPreferences pref = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
        int position = pref.getInt(LAST_STATUS_KEY, 0);
        Log.d(TAG, "getLastChatStatus position: " + position);
        return PhonelixChatStatus.getLastStatusPresence(position);
    }

    /**
     * Sends the mode with an empty status text.
     */
    public void setPrezenceMode(Presence.Mode presenceMode)
            throws PhonelixChatOfflineException {
        setPrezenceMode(presenceMode, "");
    }

    private void setPrezenceMode(Presence.Mode presenceMode, String statusMsg)
            throws PhonelixChatOfflineException {

        Log.i(TAG, "setPrezenceMode mode: " + presenceMode.name());
        // Always uses type available and sets no priority, unlike getPresence.
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(presenceMode);
        presence.setStatus(statusMsg);
        setPrezenceMode(presence);
    }


    /**
     * Local status listeners are told only after sendStanza returns. A send failure becomes
     * PhonelixChatOfflineException, and the listeners are not called.
     */
    private void setPrezenceMode(Presence presence) throws PhonelixChatOfflineException {
        checkIfIsOnline();

        try {
            connection.sendStanza(presence);
            onLocalStatusChange(presence);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG, "setPrezenceMode error ", e);
            throw new PhonelixChatOfflineException(e.getMessage());
        }

    }

    /**
     * Stores the position from PhonelixChatStatus.getListStatusListPosition, which
     * getLastChatStatus reverses. apply writes asynchronously.
     */
    public void saveChatStatus(PhonelixChatStatusTypes status) {
        int statusPosition = PhonelixChatStatus.getListStatusListPosition(status);
        SharedPreferences pref = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(LAST_STATUS_KEY, statusPosition);
        edit.apply();
    }

    /**
     * Converts the sent presence back to an app status type with UserStatusChange.getOnlineStatus,
     * so listeners see the same type whichever overload built it.
     */
    private void onLocalStatusChange(Presence presence) {
        PhonelixChatStatusTypes statusTypes = UserStatusChange.getOnlineStatus(presence);
        onLocalStatusChange(statusTypes);
    }

    private void onLocalStatusChange(PhonelixChatStatusTypes statusTypes) {
        for (LocalStatusListener listener : currentStatusListeners) {
            listener.onLocalStatusChange(statusTypes);
        }
    }

    /**
     * Removing before adding keeps the shared UserStatusChange instance from being registered
     * twice on the same roster.
     */
    private void setUserStasusChangeListener() {
        UserStatusChange userStatusChange = UserStatusChange.getInstance(context);
        Roster roster = Roster.getInstanceFor(connection);
        roster.removePresenceEventListener(userStatusChange);
        roster.addPresenceEventListener(userStatusChange);
    }

    /**
     * Registers one new OnMessageEventListener per connection for delivered, displayed, composing
     * and cancelled events.
     */
    private void setMessageListener() {
        MessageEventManager messageEventManager = MessageEventManager.getInstanceFor(connection);
        OnMessageEventListener messageSendingListsner = new OnMessageEventListener();
        messageEventManager.addMessageEventNotificationListener(messageSendingListsner);
    }


    /**
     * The same class serves both directions, but its outgoing callback does nothing.
     */
    private void setChatListener() {
        ChatManager chatmanager = ChatManager.getInstanceFor(connection);
        chatmanager.addIncomingListener(new OnMessageReciviedListener());
        chatmanager.addOutgoingListener(new OnMessageReciviedListener());
    }


    /**
     * Receives direct chat messages from ChatManager and carbon copies from PhonelixCarbonManager,
     * and routes both into the same store-and-notify path.
     */
    class OnMessageReciviedListener implements OnCarbonListener, IncomingChatMessageListener, OutgoingChatMessageListener {

        private OnMessageReciviedListener() {
        }

        @Override
        public void newIncomingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
            String messageSubject = message.getBody();
            String threadSubject = message.getSubject();
            if (messageSubject != null || threadSubject != null) {
                messageReceived(message);
            }
        }

        @Override
        public void newOutgoingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
        }

        /**
         * A delivered event goes to the sender's bare JID with the stanza id before any filtering.
         * Messages from the user's own address are then dropped. If createChatRecord cannot parse
         * the file data, the error is logged and nothing is stored.
         */
        public void messageReceived(final Message message) {
            offlineMsgCount();

            sendDeliveredResult(message.getFrom().asBareJid(), message.getStanzaId());

            String from = getEmailFromServer(message.getFrom());
            if (PhonelixUser.isUserEmail(context, from)) {
                return;
            }

            try {
                messageReceived(createChatRecord(message));
            } catch (PhonelixChatFileParseExpcetion e) {
                Log.e(TAG, "messageReceived error", e);
            }
        }

        /**
         * Asks the server for the offline message count on every received message and only logs
         * it.
         */
        private void offlineMsgCount() {
            OfflineMessageManager offlineMessageManager = new OfflineMessageManager(getConnection());
            try {
                Log.i(TAG, "offlineMsgCount count is " + offlineMessageManager.getMessageCount());
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
                Log.e(TAG, "offlineMsgCount error", e);
            }

        }

        /**
         * A record counts as read when some listener is open for its address, or when it is not
         * incoming. Read records get a displayed event; unread records raise a notification
         * instead.
         */
        private void messageReceived(final ChatRecord record) {
            Log.i(TAG, "messageReceived: " + record.getAdress());

            record.setIsRead(willBeRead(record.getAdress()) || !ChatRecord.isIncoming(record));

            // Stored with id -1, the same value that sendMsg treats as a record not yet given an
            // id.
            final Integer beforeInsertId = -1;
            final String email = record.getAdress();
            record.setId(beforeInsertId);

            saveAndShowRecord(record, false);

            if (!record.isRead()) {

                String name = contacsManager.getContactNameByEmail(email);
                // The contact lookup returns the email itself when no local name exists. In that
                // case the name is fetched from the server.
                if (name.equals(email)) {
                    name = getNameFromServer(email);
                }
                // A record without a body uses the text ChatRecord.getBody derives from its type.
                String body = record.getBody() == null ? ChatRecord.getBody(context, record.getType()) : record.getBody();
                sendBroadCast(name, email, String.valueOf(record.getThread_id()), contacsManager.getContactPhotoIDByEmail(email), body);

            } else {
                try {
                    // Offline is ignored here, since the message is already stored.
                    sendDisplayed(email);
                } catch (PhonelixChatOfflineException ignored) {
                }
            }
        }

        /**
         * Uses the name of the first user that findUsers returns. Any exception, including an
         * empty result list, is logged, and the email is returned unchanged.
         */
        private String getNameFromServer(String email) {
            try {
                if (wpServices == null) {
                    wpServices = new WpServices(context);
                }

                email = ((User) wpServices.findUsers(email, null, null).get(0)).getName();
            } catch (Exception e) {
                Log.e(TAG, "getNameFromServer error", e);
            }

            return email;
        }

        @Override
        public void onGroupInvite(EntityBareJid roomJid) {
            phonelixMultUserChat.invitationReceived(roomJid);
        }

        /**
         * Carbon copies of incoming messages go through the same path as direct ones, including
         * the delivered event, unless they come from the user's own address.
         */
        @Override
        public void onCarbonIncomingMsgRecivied(Message message) {
            String from = getEmailFromServer(message.getFrom());
            if (!PhonelixUser.isUserEmail(context, from)) {
                messageReceived(message);
            }

        }

        /**
         * A copy of a message this account sent elsewhere is stored as read, yet still raises a
         * notification with the record's name and email. Parse failures log the full stanza.
         */
        @Override
        public void onCarbonOutcommingMsgRecivied(Message message) {
            try {
                ChatRecord record = createChatRecord(message);
                record.setIsRead(true);
                saveAndShowRecord(record, false);

                String email = record.getEmail();
                sendBroadCast(record.getName(), email, String.valueOf
                        (record.getThread_id()), contacsManager.getContactPhotoIDByEmail(email), record.getBody());

            } catch (PhonelixChatFileParseExpcetion e) {
                Log.e(TAG, "onCarbonOutcommingMsgRecivied error Msg: " + message.toString(), e);
            }
        }
    }


    /**
     * Sends a message-event delivered notice through MessageEventManager. Connection errors are
     * logged only.
     */
    private void sendDeliveredResult(BareJid jid, String stanzaId) {
        MessageEventManager messageEventManager = MessageEventManager.getInstanceFor(connection);
        try {
            messageEventManager.sendDeliveredNotification(jid, stanzaId);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG, "sendIsWriting status error", e);
        }

    }


    /**
     * The JID is resolved before the online check. The event carries the fixed id
     * "displayPacketID", not the id of a specific message. Offline throws; send errors are logged.
     */
    public void sendDisplayed(String email) throws
            PhonelixChatOfflineException {

        EntityBareJid jid = getJidEmailForServer(email);
        checkIfIsOnline();


        MessageEventManager messageEventManager = MessageEventManager.getInstanceFor(connection);
        try {
            String displayPacketID = "displayPacketID";
            messageEventManager.sendDisplayedNotification(jid, displayPacketID);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG, "sendIsWriting status error", e);
        }
    }

    /**
     * Offline is logged as a warning and the call returns quietly, so typing indicators never
     * throw. The composing event uses the fixed id "phonelixIsWriting".
     */
    public void sendIsWriting(final String email) {

        EntityBareJid jid = getJidEmailForServer(email);
        try {
            checkIfIsOnline();
        } catch (PhonelixChatOfflineException e) {
            Log.w(TAG, "sendIsWriting", e);
            return;
        }


        MessageEventManager messageEventManager = MessageEventManager.getInstanceFor(connection);
        try {
            messageEventManager.sendComposingNotification(jid, "phonelixIsWriting");
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG, "sendIsWriting status error", e);
        }
    }

    /**
     * Counterpart of sendIsWriting. A cancelled event with the fixed id "phonelixStopWriting"
     * reaches the peer's cancelledNotification.
     */
    public void sendStopWriting(final String email) {

        EntityBareJid jid = getJidEmailForServer(email);
        try {
            checkIfIsOnline();
        } catch (PhonelixChatOfflineException e) {
            Log.w(TAG, "sendStopWriting", e);
            return;
        }


        MessageEventManager messageEventManager = MessageEventManager.getInstanceFor(connection);
        try {
            messageEventManager.sendCancelledNotification(jid, "phonelixStopWriting");
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG, "sendIsWriting stop error", e);
        }
    }

    /**
     * Every sync error is logged at info level and swallowed, so authenticated and
     * reconnectionSuccessful continue.
     */
    private void synchChatHistoryRequest() {

        try {
            synchChatHistory();
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException | SmackException.NotLoggedInException e) {
            Log.i(TAG, "synchChatHistoryRequest error", e);
            return;
        }


    }

    /**
     * Results arrive asynchronously through onSynchRequestHistoryRecivied for each record and
     * onSynchHistoryComplete at the end.
     */
    public void synchChatHistory() throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
        chatHistoryManager.synchHistory();
    }

    @Override
    public void onSynchRequestHistoryRecivied(ChatRecord record, boolean allreadyInDb) {
        record.isSynchWithServer(true);
        record.setIsRead(true);
        saveAndShowRecord(record, allreadyInDb);
    }

    /**
     * New records are inserted, and listeners for the address receive them. If putData returns the
     * same id as the previous insert and the record is unread, the row is also updated; for
     * example, two inserts in a row both returning 42 lead to an update on the second. Known
     * records keep the read flag stored in the database, are updated along with their URL params,
     * and listeners get the new time.
     */
    private void saveAndShowRecord(final ChatRecord record, final boolean allreadyInDb) {


        if (!allreadyInDb) {
            int id = messageDatabase.putData(record);

            if (id == lastMsgResult && !record.isRead()) {
                messageDatabase.update(record);
            }
            lastMsgResult = id;

            sendMsgReciviedToListeners(record);

        } else {
            record.setIsRead(isMsgRead(record.getId()));
            messageDatabase.update(record);
            messageDatabase.putToUrlParams(record);
            updateChatRecord(record);
        }
    }

    /**
     * A missing row counts as unread. The cursor is closed in finally on both paths.
     */
    private boolean isMsgRead(int rowId) {

        Cursor cursor = messageDatabase.getPhonelixMsgs(rowId);
        try {
            if (cursor.moveToFirst()) {
                return createRecord(cursor, true).isRead();
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Only listeners whose email equals the record address are called. Looping over a copy lets
     * listeners change the list during the callback.
     */
    private void sendMsgReciviedToListeners(ChatRecord record) {

        for (PhonelixChatListener listener : listenersSnapshot()) {
            if (listener.getListenerEmail().equals(record.getAdress())) {
                listener.messageReceived(record);
            }
        }
    }

    private void updateChatRecord(ChatRecord record) {
        for (PhonelixChatListener listener : listenersSnapshot()) {
            if (listener.getListenerEmail().equals(record.getAdress())) {
                listener.updateListViewMsgTime(record.getId(), record.getTime());
            }
        }
    }


    @Override
    public void onSynchHistoryComplete() {
        firstLoging = false;
        sendBroadCast(SYNCH_HISTORY_COMPLETE);
    }


    @Override
    public void connected(XMPPConnection connection) {
        Log.i(TAG, "connected: ");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.e(TAG, "authenticated resumed: " + resumed);
        setCarbons();
        enableKeepAlive(true);
        disableReconictionManager();

        phonelixMultUserChat.startListening();
        phonelixRoster.setRoster();
        onChatLoadListener();

        synchChatHistoryRequest();

        sendBroadCast(OnlineStatus.ONLINE, null);
        setLastChatStatus();
        sendBroadCast(CHAT_AUTHENTICATED);
    }

    @Override
    public void connectionClosed() {
        Log.i(TAG, "connectionClosed: ");
    }

    @Override
    public void connectionClosedOnError(Exception e) {

        reconnect();
        sendBroadCast(OnlineStatus.OFLINE, e.getMessage());
        Log.e(TAG, "connectionClosedOnError: error", e);
    }


    private void reconnect() {
        BackgroundService.getInstance().restartServiece();
    }


    @Override
    public void reconnectionSuccessful() {
        Log.e(TAG, "reconnectionSuccessful");
        synchChatHistoryRequest();
        sendBroadCast(OnlineStatus.ONLINE, null);
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.d(TAG, "reconnectingIn second: " + seconds);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e(TAG, "reconnectionFailed error: ", e);

        if (e instanceof SmackException.NotConnectedException && connection != null) {
            connect(connection);
        }
    }

    /**
     * Despite its name, this builds no broadcast. It passes an intent with name, email,
     * notificationID (the thread id), photoID and msgBody extras to the notification manager.
     */
    private void sendBroadCast(String name, String email, String msgThreadID, String photoId, String body) {
        Log.i(TAG, "addNewNotification MSg id: " + msgThreadID);
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("email", email);
        intent.putExtra("notificationID", msgThreadID);
        intent.putExtra("photoID", photoId);
        intent.putExtra("msgBody", body);
        notificationManager.addNewMsgNotification(intent);
    }

    /**
     * Carbons are enabled only when the server reports support. Any error leaves them off and is
     * logged, and authentication carries on.
     */
    private void setCarbons() {
        final CarbonManager carbonManager = CarbonManager.getInstanceFor(connection);
        try {
            boolean supportedByServerAndIsEnabled = carbonManager.isSupportedByServer();
            if (supportedByServerAndIsEnabled) {
                try {
                    carbonManager.enableCarbons();
                    carbonManager.setCarbonsEnabled(true);
                } catch (XMPPException | SmackException e) {
                    Log.e(TAG, "enable erro", e);
                }
            }
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            Log.e(TAG, "ïsSupportedCarbon erro", e);
        }
    }

    /**
     * Sends a bare action broadcast through the context.
     */
    private void sendBroadCast(String broadcastName) {
        Intent intent = new Intent();
        intent.setAction(broadcastName);

        context.sendBroadcast(intent);
    }

    public void sendBroadCast(OnlineStatus status, @Nullable String msg) {
        sendBroadCast(context, status, msg);
    }

    /**
     * Static so it can be used without an instance. It does not broadcast directly; the
     * CHAT_STATUS intent with status and msg extras is passed to AppStatus.statusUpdate.
     */
    public static void sendBroadCast(Context context, OnlineStatus status, @Nullable String msg) {
        Intent in = new Intent();
        in.setAction("com.phonelix.android.CHAT_STATUS");
        in.putExtra("status", status);
        in.putExtra("msg", msg);
        AppStatus.statusUpdate(context, in);
    }

    /**
     * Turns message events from peers into database status changes and calls to matching chat
     * listeners.
     */
    class OnMessageEventListener implements MessageEventNotificationListener {

        private OnMessageEventListener() {
        }

        @Override
        public void deliveredNotification(Jid from, String packetID) {
            Log.i(TAG, "deliveredNotification from " + from + " packetID " + packetID);
            String msgId = String.valueOf(messageDatabase.getMsgIdBySynchId(packetID));
            if (msgId != null) {
                PhonelixMessageStatus status = PhonelixMessageStatus.DELIVERED;
                messageDatabase.update(msgId, status);
                onDeliveredNotification(from, packetID);

            }

        }

        private void onDeliveredNotification(Jid from, String packetID) {
            String email = getEmailFromServer(from);
            for (PhonelixChatListener listener : listenersSnapshot()) {
                if (listener.getListenerEmail().equals(email)) {
                    listener.deliveredNotification(email, packetID);
                }
            }
        }


        @Override
        public void displayedNotification(Jid from, String packetID) {
            Log.i(TAG, "displayedNotification from " + from + " packetID " + packetID);

            String msgId = String.valueOf(messageDatabase.getMsgIdBySynchId(packetID));
            if (msgId != null) {
                String email = getEmailFromServer(from);
                messageDatabase.setMSgAsDiaplyed(email, System.currentTimeMillis());
                onDisplayedNotification(from, msgId);
            }

        }

        private void onDisplayedNotification(Jid from, String packetID) {
            String email = getEmailFromServer(from);
            for (PhonelixChatListener listener : listenersSnapshot()) {
                if (listener.getListenerEmail().equals(email)) {
                    listener.displayedNotification(email, packetID);
                }
            }
        }


        @Override
        public void composingNotification(Jid from, String packetID) {
            Log.i(TAG, "composingNotification from " + from + " packetID " + packetID);
            onComposingNotification(from, packetID);
        }

        private void onComposingNotification(Jid from, String packetID) {
            String email = getEmailFromServer(from);
            for (PhonelixChatListener listener : listenersSnapshot()) {
                if (listener.getListenerEmail().equals(email)) {
                    listener.composingNotification(email, packetID);
                }
            }
        }


        @Override
        public void offlineNotification(Jid from, String packetID) {
            Log.i(TAG, "offlineNotification from " + from + " packetID " + packetID);
        }

        @Override
        public void cancelledNotification(Jid from, String packetID) {
            Log.i(TAG, "cancelledNotification from " + from + " packetID " + packetID);
            onCancelledNotification(from, packetID);
        }

        private void onCancelledNotification(Jid from, String packetID) {
            String email = getEmailFromServer(from);
            for (PhonelixChatListener listener : listenersSnapshot()) {
                if (listener.getListenerEmail().equals(email)) {
                    listener.cancelledNotification(email, packetID);
                }
            }
        }


    }


    /**
     * Id returned by the last putData in saveAndShowRecord, starting at -1. It is compared with
     * the next insert's id.
     */
    int lastMsgResult = -1;

    /**
     * Runs on THREAD_POOL_EXECUTOR, so several sends can run in parallel. An id of -1 marks a new
     * record, which gets an id first. The record is queued and shown before the network send, so
     * it appears even when offline. The row is set to SENDED only after chat.send returns.
     */
    private void sendMsg(final String emailAdress, final ChatRecord chatRecord, final boolean setSubject) {
        new AsyncTask<ChatRecord, ChatRecord, Boolean>() {
            // Shadows the outer parameter. doInBackground fills it from params[0], the same object
            // passed to executeOnExecutor, and onPostExecute reads it.
            ChatRecord chatRecord;

            @Override
            protected Boolean doInBackground(ChatRecord... params) {
                if (phonelixChatListener != null) {
                    phonelixChatListener.blockCheckNewData();
                }


                chatRecord = params[0];

                boolean isNewSendMsg = false;
                if (chatRecord.getId() == -1) {
                    setId(chatRecord);
                    isNewSendMsg = true;
                }

                addToQueue(chatRecord, isNewSendMsg);

                publishProgress(chatRecord);

                try {
                    checkIfIsOnline();
                    if (setSubject) {
                        sendMsgOrThrow(emailAdress, chatRecord, PhonelixChatFileParams.createSubject(chatRecord));
                    } else {
                        sendMsgOrThrow(emailAdress, chatRecord);
                    }

                    String msgID = String.valueOf(chatRecord.getId());
                    messageDatabase.update(msgID, PhonelixMessageStatus.SENDED);
                    return true;

                } catch (PhonelixChatOfflineException | SmackException.NotConnectedException | InterruptedException e) {
                    Log.e(TAG, "chat msg for " + emailAdress + " with text: " + chatRecord.getBody() + " cant be delivered.");
                    Log.e(TAG, "sendChatMsgRequest error", e);
                }

                return false;
            }

            @Override
            protected void onProgressUpdate(ChatRecord... values) {
                super.onProgressUpdate(values);
                if (phonelixChatListener != null) {


                    // Runs on the UI thread. The entry for this record in isNewItemHasMap picks
                    // between adding a new row and moving the existing one. Data checks are
                    // unblocked afterwards.
                    if (isNewItemHasMap.get(values[0]))
                        phonelixChatListener.addNewItem(values[0]);
                    else
                        phonelixChatListener.moveWithItem(values[0]);


                    phonelixChatListener.unblockCheckNewData();
                }
            }

            @Override
            protected void onPostExecute(Boolean sended) {
                super.onPostExecute(sended);

                //if wont be send and status is wait for send -> remove from queue
                PhonelixMessageStatus status = null;
                // A failed send that still has status WAIT_FOR_SEND is taken out of the queue.
                // Every other result updates the visible item to SENDED or NOT_SENDED.
                if (!sended && (chatRecord.getMessageStatus() == PhonelixMessageStatus.WAIT_FOR_SEND)) {
                    removeFromQueue(chatRecord);
                    Log.d(TAG, "onPostExecute WAIT FOR SEND");
                } else {
                    status = sended ? PhonelixMessageStatus.SENDED : PhonelixMessageStatus.NOT_SENDED;
                    updateItem(chatRecord.getId(), status);
                }


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatRecord);
    }

    /**
     * Sends the record without a subject.
     */
    public void sendTxtMsg(String email, ChatRecord record) {
        sendMsg(email, record, false);
    }

    /**
     * Location records use the same subject-carrying path as sendTxtMsgWithSubject.
     */
    public void sendLocation(String emailAdress, final ChatRecord record) {
        sendTxtMsgWithSubject(emailAdress, record);
    }

    public void sendTxtMsgWithSubject(String emailAdress, final ChatRecord chatRecord) {
        sendMsg(emailAdress, chatRecord, true);
    }

    /**
     * chatWith targets the bare JID made from the email. createMsg builds the stanza with a null
     * subject.
     */
    public void sendMsgOrThrow(final String emailAdress, final ChatRecord chatRecord)
            throws SmackException.NotConnectedException, InterruptedException {
        Chat chat = ChatManager.getInstanceFor(connection).chatWith(getJidEmailForServer(emailAdress));

        final Message message = createMsg(chatRecord, null);

        chat.send(message);
    }

    public void sendMsgOrThrow(final String emailAdress, final ChatRecord chatRecord, String subject)
            throws SmackException.NotConnectedException, InterruptedException {
        Chat chat = ChatManager.getInstanceFor(connection).chatWith(getJidEmailForServer(emailAdress));

        final Message message = createMsg(chatRecord, subject);
        chat.send(message);

    }

    /**
     * True when any registered listener's email equals the address. emailAdress must not be null,
     * since equals is called on it.
     */
    public static boolean willBeRead(String emailAdress) {
        for (PhonelixChatListener listener : listenersSnapshot()) {
            if (emailAdress.equals(listener.getListenerEmail())) {
                return true;
            }
        }
        return false;
    }


}
