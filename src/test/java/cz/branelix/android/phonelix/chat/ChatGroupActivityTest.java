package cz.branelix.android.phonelix.chat;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.widget.EditText;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.group.GroupDetailActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.other.security.PhonelixSslManager;
import cz.branelix.android.phonelix.wp.WpServices;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import static cz.branelix.android.phonelix.activities.profile.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 52: Jan (the app, started as BackgroundService starts it) in the seeded room team@conference.&lt;domain&gt;
 * (stubs/ejabberd/start.sh) with Petra (another client).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupActivityTest {

    private static final String ROOM = "team@conference." + PhonelixBuildConfig.CHAT_ADDRESS;
    private final Application app = RuntimeEnvironment.getApplication();
    private XMPPTCPConnection petra;

    @After
    public void signOut() {
        if (petra != null) petra.disconnect();
        PhonelixAcountService.resetAplication(app);
        BackgroundService.mEmail = null;
        BackgroundService.mPassword = null;
    }

    private void start() throws Exception {
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        for (int i = 0; i < 60 && PhonelixChatManager.isOnline(); i++) Thread.sleep(50);
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        BackgroundService.currentStatus = null;
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        waitFor(() -> BackgroundService.currentStatus == OnlineStatus.ONLINE && PhonelixChatManager.isOnline());
    }

    private MultiUserChat petraInTheRoom(LinkedBlockingQueue<Message> roomMessages) throws Exception {
        petra = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(InetAddress.getByName(PhonelixBuildConfig.CHAT_ADDRESS))
                .setXmppDomain(PhonelixBuildConfig.CHAT_ADDRESS)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomSSLContext(PhonelixSslManager.getSslContextOrThrow())
                .setUsernameAndPassword("petra.svobodova.at.acme.example", "Heslo456")
                .setResource("test" + System.nanoTime())
                .build());
        petra.connect().login();
        MultiUserChat room = MultiUserChatManager.getInstanceFor(petra).getMultiUserChat(JidCreate.entityBareFrom(ROOM));
        room.addMessageListener(roomMessages::add);
        room.join(Resourcepart.from("petra" + System.nanoTime()));
        return room;
    }

    private static boolean received(LinkedBlockingQueue<Message> messages, String text) {
        return messages.stream().anyMatch(m -> text.equals(m.getBody()));
    }

    /** Whether Petra sees Jan among the room's occupants (the main looper is not run: the member list reads the
     * live occupants, and a layout pass after leaving and before the screen closes would throw). */
    private static boolean janIn(MultiUserChat room) {
        return room.getOccupants().stream().anyMatch(o -> o.getResourceOrEmpty().toString().startsWith("jan.novak"));
    }

    @Test
    public void invitedUserJoinsWritesSeesTheMembersAndLeaves() throws Exception {
        LinkedBlockingQueue<Message> roomMessages = new LinkedBlockingQueue<>();
        MultiUserChat room = petraInTheRoom(roomMessages);
        start();
        EntityFullJid janHere = JidCreate.entityFullFrom("jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS + "/"
                + PhonelixBuildConfig.getResource(app));
        waitFor(() -> Roster.getInstanceFor(petra).getPresenceResource(janHere).isAvailable());

        room.invite(JidCreate.entityBareFrom("jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS), "");
        waitFor(() -> new WpServices(app).getJoinedGroup().contains(ROOM));
        assertTrue(new PhonelixMultiUserChatManager(app).getRoom(ROOM).isJoined());

        ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class,
                new Intent(app, ChatGroupActivity.class).putExtra("email", ROOM)).setup().get();
        assertEquals("team", chat.txtTitle.getText().toString());
        String text = "Ahoj vsem " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.editTextMsg)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> received(roomMessages, text));
        assertTrue(received(roomMessages, text));

        PhonelixDataTransfer group = new PhonelixDataTransfer();
        group.setGroupAddress(ROOM);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(app, GroupDetailActivity.class).putExtra("data", group)).setup().get();
        Transition enter = detail.getWindow().getEnterTransition();
        for (Transition.TransitionListener l : new ArrayList<Transition.TransitionListener>(
                ReflectionHelpers.getField(enter, "mListeners"))) l.onTransitionEnd(enter);
        RecyclerView members = detail.findViewById(R.id.groupMembersRecyclerView);
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() >= 3);
        assertTrue(members.getAdapter().getItemCount() >= 3);

        detail.findViewById(R.id.leavConference).performClick();
        for (int i = 0; i < 300 && janIn(room); i++) Thread.sleep(50);
        assertFalse(janIn(room));
        assertFalse(new PhonelixMultiUserChatManager(app).getRoom(ROOM).isJoined());
        assertFalse(new WpServices(app).getJoinedGroup().contains(ROOM));
    }
}
