package com.example.smack.friends;


import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * Friendship events from presence subscriptions, between two seeded users without a friendship (Eva asks Petra, Petra declines).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendManagerTest {

    @Test
    public void subscribeIsAnOfferAndADeclineTheEnd() throws Exception {
        XMPPTCPConnection petra = SignedIn.xmppClient("petra.svobodova.at.acme.example", "Heslo456");
        XMPPTCPConnection eva = SignedIn.xmppClient("eva.mala.at.beta.example", "Heslo000");
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        FriendShipListener listener = new FriendShipListener() {
            public void onIncomingFrinedShipOffer(Jid jid) {
                events.add("offer " + jid);
            }

            public void onFriendShipAccepted(Jid jid) {
                events.add("accepted " + jid);
            }

            public void onFriendShipEnd(Jid jid) {
                events.add("end " + jid);
            }
        };
        FriendManager.getInstanceFor(petra).addFrindShipListener(listener);
        FriendManager.getInstanceFor(eva).addFrindShipListener(listener);
        Jid evaJid = JidCreate.bareFrom("eva.mala.at.beta.example@" + PhonelixBuildConfig.CHAT_ADDRESS);
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(JidCreate.bareFrom("petra.svobodova.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS));
        eva.sendStanza(subscribe);
        assertEquals("offer " + evaJid, events.poll(10, TimeUnit.SECONDS));

        Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
        unsubscribed.setTo(evaJid);
        petra.sendStanza(unsubscribed);
        String event;
        do { // the server may hand Petra the offer again (a request left pending by an earlier sign-up or test)
            event = events.poll(10, TimeUnit.SECONDS);
        } while (("offer " + evaJid).equals(event));
        assertEquals("end " + subscribe.getTo(), event);
        eva.disconnect();
        petra.disconnect();
    }
}
