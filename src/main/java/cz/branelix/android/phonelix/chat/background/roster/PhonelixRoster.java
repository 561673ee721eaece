/*
 * Queries and watches the XMPP contact list for the current connection through Smack's Roster.
 * Static helpers check that the connection is online, look up entries and decide friendship: both
 * sides must see each other's presence. setRoster switches subscriptions to manual handling and
 * registers listeners that log roster and presence events. loadRosterAndWait must run off the main
 * thread; it blocks until the server sends the roster, then clears the cached user statuses.
 * Active contacts are those with a two-way subscription whose presence status is not offline. A
 * broadcast tells other components to refresh the contact list.
 */
package cz.branelix.android.phonelix.chat.background.roster;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.WorkerThread;

import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServices;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.packet.RosterPacket;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;

public class PhonelixRoster extends PhonelixChatSuperClass{


    private static final String TAG =  "PhonelixRoster";

    /**
     * Shared by every instance and created lazily in initWpServices only while still null.
     */
    private static WpServices wpServices;
    private final Context context;


    public PhonelixRoster(Context context) {
        super(context);
        this.context = context;
    }

    private void initWpServices() {
        if(wpServices == null) {
            wpServices = new WpServices(context);
        }
    }


    /**
     * Smack returns null for a JID that has no entry in the roster.
     */
    public static RosterEntry getRosterEntry(BareJid jid) {
        Roster roster = Roster.getInstanceFor(PhonelixChatManager.getConnection());
        return getRosterEntry(roster, jid);
    }

    public static RosterEntry getRosterEntry(Roster roster, BareJid jid) {
        return roster.getEntry(jid);
    }


    /**
     * Converts a plain address to its server JID before the friendship check.
     */
    public static boolean isAsFriend(String email) throws PhonelixChatOfflineException {
        BareJid jid = getJidEmailForServer(email);
        return isAsFriendUnConvertedEmail(jid);
    }


    /**
     * Throws the offline exception first, so a not-loaded exception means the connection was
     * online but the roster had not arrived yet.
     */
    public static void checkRosterLoad() throws PhonelixRosterNotLoadException, PhonelixChatOfflineException {
        checkIfIsOnline();
        Roster roster = Roster.getInstanceFor(getConnection());

        Log.d(TAG, "checkRosterLoad isLoad: " + roster.isLoaded());

        // check if roster is loaded
        if (!roster.isLoaded()) {
            throw new PhonelixRosterNotLoadException();
        }
    }


    /**
     * Returns false for a JID missing from the roster or when either direction of presence
     * visibility is missing.
     */
    public static boolean isAsFriendUnConvertedEmail(BareJid jid) throws PhonelixChatOfflineException {
        checkIfIsOnline();
        Roster roster = Roster.getInstanceFor(getConnection());
        RosterEntry rosterEntry  = roster.getEntry(jid);
        // a friend sees our presence and we see theirs
        return rosterEntry != null && rosterEntry.canSeeMyPresence() && (rosterEntry.canSeeHisPresence());
    }



    /**
     * Manual mode leaves incoming subscription requests to the application instead of accepting or
     * rejecting them automatically. The listeners only log. Each call adds another pair of
     * listeners to the same roster instance, so repeated calls repeat each log line.
     */
    public void setRoster() {
        Roster roster = Roster.getInstanceFor(PhonelixChatManager.getConnection());
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);

        // Called here only to log the entries currently held by the roster; the returned
        // collection is discarded.
        getAllUsers(roster);

        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> jids) {
                Log.i(TAG, "entriesAdded: " + jids);
            }

            @Override
            public void entriesUpdated(Collection<Jid> jids) {
                Log.i(TAG, "entriesUpdated: " + jids);
            }

            @Override
            public void entriesDeleted(Collection<Jid> jids) {
                Log.i(TAG, "entriesDeleted: " + jids);
            }

            @Override
            public void presenceChanged(Presence presence) {
                Log.i(TAG, "----------presenceChanged-----------------");
                Log.i(TAG, "RosterEntry " + presence);
                Log.i(TAG, "User: " + presence.getFrom());

                Log.i(TAG, "Prioryty: " + presence.getPriority());
                Log.i(TAG, "Mode: " + presence.getMode().name());
                Log.i(TAG, "Type: " + presence.getType());
            }
        });

        roster.addPresenceEventListener(new PresenceEventListener() {
            @Override
            public void presenceAvailable(FullJid address, Presence availablePresence) {
                Log.d(TAG, "presenceAvailable jid: " + address.toString());
                Log.d(TAG, "presenceAvailable presence: " + availablePresence.toString());
            }

            @Override
            public void presenceUnavailable(FullJid address, Presence presence) {
                Log.d(TAG, "presenceUnavailable jid: " + address.toString());
                Log.d(TAG, "presenceUnavailable presence: " + presence.toString());
            }

            @Override
            public void presenceError(Jid address, Presence errorPresence) {
                Log.d(TAG, "presenceError jid: " + address.toString());
                Log.d(TAG, "presenceError presence: " + errorPresence.toString());
            }

            @Override
            public void presenceSubscribed(BareJid address, Presence subscribedPresence) {
                Log.d(TAG, "presenceSubscribed jid: " + address.toString());
                Log.d(TAG, "presenceSubscribed presence: " + subscribedPresence.toString());
            }

            @Override
            public void presenceUnsubscribed(BareJid address, Presence unsubscribedPresence) {
                Log.d(TAG, "presenceUnsubscribed jid: " + address.toString());
                Log.d(TAG, "presenceUnsubscribed presence: " + unsubscribedPresence.toString());
            }
        });
    }


    /**
     * Skips the online check and returns whatever entries the roster currently holds, which may be
     * empty before the first load.
     */
    public static  Collection<RosterEntry> getAllUsersWitouthSynchWithServer() {
        Roster roster = Roster.getInstanceFor(PhonelixChatManager.getConnection());
        return roster.getEntries();
    }

    public static Collection<RosterEntry> getAllUsers() throws PhonelixChatOfflineException {
        checkIfIsOnline();
        Roster roster = Roster.getInstanceFor(PhonelixChatManager.getConnection());

        return getAllUsers(roster);
    }


    /**
     * Turns the offline exception into an empty list, so callers cannot tell offline apart from
     * having no active contacts.
     */
    public ArrayList<String> getActiveEmails() {
        ArrayList<String> emailList;
        try {
            emailList = getActiveEmailsOrThrow();
        } catch (PhonelixChatOfflineException e) {
            emailList = new ArrayList<>();
        }

        return emailList;
    }

    /**
     * For example, a contact with subscription type both and an away status is included, while a
     * contact with subscription type to, or a both contact whose status maps to OFFLINE, is left
     * out.
     */
    public ArrayList<String> getActiveEmailsOrThrow() throws PhonelixChatOfflineException {
        ArrayList<String> emailList = new ArrayList<>();
        Collection<RosterEntry> collection = getAllUsers();

        for(RosterEntry rosterEntry : collection) {
            Roster roster = Roster.getInstanceFor(PhonelixChatManager.getConnection());
            BareJid jid = rosterEntry.getJid();

            Presence presence = roster.getPresence(jid);
            PhonelixChatStatusTypes status = UserStatusChange.getOnlineStatus(presence);

            if(rosterEntry.getType() == RosterPacket.ItemType.both && status != PhonelixChatStatusTypes.OFFLINE) {
                // Converts the JID back into the plain address form used by the app.
                emailList.add(getEmailFromServer(jid));
            }
        }

        return emailList;
    }

    /**
     * Fails fast with NetworkOnMainThreadException on the main looper because the reload blocks on
     * a server round trip. Any later failure is only logged, so callers see no error.
     */
    @WorkerThread
    public static void loadRosterAndWait() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
        Log.i(TAG, "loadRosterAndWait start");
        try {
            long start = System.currentTimeMillis();
            loadRosterAndWaitOrThrow();
            // Cleared only after a successful reload, so status lookups are computed again from
            // the fresh presences.
            UserStatusChange.resetCache();

            Log.i(TAG, "loadRosterAndWait: roster loaded");
            Log.i(TAG, "loadRosterAndWait: roster loading time: " + (System.currentTimeMillis() - start));
        } catch (PhonelixChatOfflineException | InterruptedException | SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException | SmackException.NotLoggedInException e) {
            Log.e(TAG, "loadRosterAndWait error", e);
        }
    }


    private static void loadRosterAndWaitOrThrow() throws PhonelixChatOfflineException, InterruptedException, SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, SmackException.NotLoggedInException {
        checkIfIsOnline();
        Roster roster = Roster.getInstanceFor(PhonelixChatManager.getConnection());
        // Blocks until the server's roster result is received.
        roster.reloadAndWait();

        // Used here only for its per-entry logging of the freshly loaded roster.
        getAllUsers();
    }

    /**
     * Logs every entry's subscription flags and current presence, then returns the same collection
     * it read.
     */
    public static Collection<RosterEntry> getAllUsers(Roster roster) {
        Collection<RosterEntry> entries = roster.getEntries();
        Log.i(TAG, "------------getAllUsers-----------------");
        for(RosterEntry entry : entries) {
            Log.i(TAG, "RosterEntry " + entry);
            Log.i(TAG, "User: " + entry.getUser());
            Log.i(TAG, "Name: " + entry.getName());
            Log.i(TAG, "Type: " + entry.getType());
            Log.i(TAG, "canSeeMyPresence: " + entry.canSeeMyPresence());
            Log.i(TAG, "canSeeHisPresence: " + entry.canSeeHisPresence());
            Log.i(TAG, "isApproved: " + entry.isApproved());
            Log.i(TAG, "isSubscriptionPending: " + entry.isSubscriptionPending());
            Presence presence = roster.getPresence(entry.getJid());
            Log.i(TAG, "Presence StatusActivity: " + presence.getStatus());
            Log.i(TAG, "Presence Type: " + presence.getType());
            Log.i(TAG, "Presence getMode: " + presence.getMode());
            Log.i(TAG, "---------------------------------");
        }

        return entries;
    }


    public static void sendRefreshContactListBroadCast(Context context) {
        // An implicit broadcast: any registered receiver matching this action string receives it.
        String action = "cz.branelix.android.phonelix.REFRESH_CONTACT_LIST";
        sendBroadcast(context, action);
    }

    private static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);

        context.sendBroadcast(intent);
    }
}
