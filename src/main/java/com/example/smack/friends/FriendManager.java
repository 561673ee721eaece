package com.example.smack.friends;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Per-connection manager that turns presence subscriptions into friendship events: subscribe is an
 * offer, subscribed an acceptance, unsubscribe and unsubscribed the end.
 */
public final class FriendManager extends Manager {

    private static final Map<XMPPConnection, FriendManager> INSTANCES = new WeakHashMap<>();

    private final Set<FriendShipListener> listeners = new CopyOnWriteArraySet<>();

    public static synchronized FriendManager getInstanceFor(XMPPConnection connection) {
        FriendManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new FriendManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    private FriendManager(XMPPConnection connection) {
        super(connection);
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                Presence presence = (Presence) stanza;
                for (FriendShipListener listener : listeners) {
                    switch (presence.getType()) {
                        case subscribe:
                            listener.onIncomingFrinedShipOffer(presence.getFrom());
                            break;
                        case subscribed:
                            listener.onFriendShipAccepted(presence.getFrom());
                            break;
                        case unsubscribe:
                        case unsubscribed:
                            listener.onFriendShipEnd(presence.getFrom());
                            break;
                        default:
                            break;
                    }
                }
            }
        }, StanzaTypeFilter.PRESENCE);
    }

    public void addFrindShipListener(FriendShipListener listener) {
        listeners.add(listener);
    }
}
