/*
 * Reacts to friendship events from the shared XMPP connection by refreshing or removing local
 * contacts and broadcasting the change. An offer or acceptance waits briefly on the calling
 * thread, then broadcasts FRIEND_SHIP_CHANGE and starts a contact import. When a friendship ends,
 * the contact is deleted and both the friendship-change and contact-list refresh broadcasts are
 * sent. startListening must run after the static connection is set.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;
import android.content.Intent;

import com.example.smack.friends.FriendManager;
import com.example.smack.friends.FriendShipListener;

import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactImportTask;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;

import org.jxmpp.jid.Jid;


public class PhonelixFrindShipManager extends PhonelixChatManagerSuperClass implements FriendShipListener {

    public static final String FRIEND_SHIP_CHANGE = "com.phonelix.android.INCOMING_FRIEND_REQUEST";
    /**
     * Delay in milliseconds before refreshing after an offer or acceptance.
     */
    public static final int SERVER_WAIT_CONSANT = 500;
    private PhonelixContactsManager phonelixContactsManager;
    /**
     * Holds the most recently started import; each refresh replaces it with a new task.
     */
    private PhonelixContactImportTask phonelixContactImportTask;


    public PhonelixFrindShipManager(Context context) {
        super(context);
        phonelixContactsManager = new PhonelixContactsManager(context);

    }

    public void startListening() {
        // Registers with the manager tied to the current static connection, so a later new
        // connection needs another call.
        FriendManager friendManager = FriendManager.getInstanceFor(connection);
        friendManager.addFrindShipListener(this);
    }

    @Override
    public void onIncomingFrinedShipOffer(Jid jid) {
        refreshFriendShipWithDelay();
    }

    @Override
    public void onFriendShipAccepted(Jid jid) {
        refreshFriendShipWithDelay();

    }

    @Override
    public void onFriendShipEnd(Jid jid) {
        deleteContact(getEmailFromServer(jid));
    }

    private void deleteContact(String email) {
        phonelixContactsManager.deleteContact(email);
        sendFrindShipChangeBroadCast();
        sendRefreshContactListBroadCast();
    }

    private void refreshFriendShipWithDelay() {
        refreshFriendShipWithDelay(SERVER_WAIT_CONSANT);
    }

    /**
     * Sleeps on whatever thread delivered the event, blocking it for the delay.
     */
    private void refreshFriendShipWithDelay(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // On interruption the interrupt flag is restored and the refresh is skipped.
            Thread.currentThread().interrupt();
            return;
        }
        refreshFriendShip();
    }

    /**
     * Broadcasts the change first, then starts an asynchronous import of contacts.
     */
    private void refreshFriendShip() {
        sendFrindShipChangeBroadCast();
        phonelixContactImportTask = new PhonelixContactImportTask(context);
        phonelixContactImportTask.execute();
    }

    private void sendFrindShipChangeBroadCast() {
        final Intent intent = new Intent();

        intent.setAction(FRIEND_SHIP_CHANGE);
        context.sendBroadcast(intent);
    }

    private void sendRefreshContactListBroadCast() {
        final Intent intent = new Intent();

        intent.setAction("cz.branelix.android.phonelix.REFRESH_CONTACT_LIST");
        context.sendBroadcast(intent);
    }

}
