package com.example.smack.friends;

import org.jxmpp.jid.Jid;

/**
 * Friendship events that arrive as presence subscriptions.
 */
public interface FriendShipListener {

    void onIncomingFrinedShipOffer(Jid jid);

    void onFriendShipAccepted(Jid jid);

    void onFriendShipEnd(Jid jid);
}
