package cz.branelix.android.phonelix.chat;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.offline.SendWaitingMessagesService;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.MainTabsTest.HeldSms;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat jobs between Jan (the app, signed in and connected as its start leaves it) and Petra (another client) on the
 * running ejabberd and backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final String JAN = "jan.novak@acme.example";
    private static final String PETRA = "petra.svobodova@acme.example";
    private XMPPTCPConnection petra;
    private final LinkedBlockingQueue<Message> petraInbox = new LinkedBlockingQueue<>();

    @Before
    public void signInAndConnect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhonelixAcountService.addAccount(context, JAN, PhonelixEnryption.encryptPassword(JAN, "Heslo123"));
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, JAN).apply();
        SignedIn.openDatabase(context);
        new PhonelixChatManager(context).connectAndLoginRequest(JAN, "Heslo123");

        petra = SignedIn.xmppClient("petra.svobodova.at.acme.example", "Heslo456");
        ChatManager.getInstanceFor(petra).addIncomingListener((from, message, chat) -> petraInbox.add(message));
    }

    @After
    public void disconnect() {
        petra.disconnect();
        PhonelixChatManager.disconnect();
    }

    private ActivityController<ChatActivity> openChatWithPetra() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("email", PETRA).putExtra("name", "Petra Svobodová").putExtra("number", "9001002");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        waitFor(() -> controller.get().chat_recycleViewAdapter != null);
        return controller;
    }

    /** The newest record of the chat with this text (the database keeps earlier runs' messages). */
    private static ChatRecord record(ChatActivity activity, String body) {
        for (Record record : activity.getData()) {
            if (body.equals(Record.getBody(record))) {
                return (ChatRecord) record;
            }
        }
        return null;
    }

    /** The status line shown under the newest message with this text. */
    private static String status(ChatActivity activity, String body) {
        RecyclerView list = activity.findViewById(R.id.chatRecyclerView);
        return ((TextView) list.findViewHolderForAdapterPosition(activity.getData().indexOf(record(activity, body)))
                .itemView.findViewById(R.id.txtInfo)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void textTypedInTheChatReachesTheOtherSide() throws Exception {
        ChatActivity activity = openChatWithPetra().get();
        assertEquals("Petra Svobodová", activity.txtTitle.getText().toString());

        String text = "Ahoj Petro " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.editTextMsg)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();

        Message message = petraInbox.poll(10, TimeUnit.SECONDS);
        while (message != null && message.getBody() == null) {
            message = petraInbox.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(text, message.getBody());
        waitFor(() -> record(activity, text) != null);
        assertEquals(text, record(activity, text).getBody());
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        ChatActivity activity = openChatWithPetra().get();

        ((EditText) activity.findViewById(R.id.editTextMsg)).setText("   ");
        activity.findViewById(R.id.btnSend).performClick();

        Message message = petraInbox.poll(2, TimeUnit.SECONDS);
        while (message != null && message.getBody() == null) {
            message = petraInbox.poll(2, TimeUnit.SECONDS);
        }
        assertNull(message);
        assertNull(record(activity, "   "));
    }

    @Test
    public void messageFromTheOtherSideShowsInTheOpenChat() throws Exception {
        ChatActivity activity = openChatWithPetra().get();
        String text = "Ahoj Jane " + System.nanoTime();

        ChatManager.getInstanceFor(petra).chatWith(JidCreate.entityBareFrom(
                "jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS)).send(text);

        waitFor(() -> record(activity, text) != null);
        assertEquals(PETRA, record(activity, text).getAdress());
    }

    /** Jobs 37 and 48 */
    @Test
    public void deliveredDisplayedAndTypingFromTheOtherSideShowInTheOpenChat() throws Exception {
        ChatActivity activity = openChatWithPetra().get();
        String text = "Doruceno " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.editTextMsg)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(() -> record(activity, text) != null);
        Message sent = petraInbox.poll(10, TimeUnit.SECONDS);
        while (sent != null && !text.equals(sent.getBody())) {
            sent = petraInbox.poll(10, TimeUnit.SECONDS);
        }
        EntityBareJid jan = JidCreate.entityBareFrom("jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS);
        MessageEventManager events = MessageEventManager.getInstanceFor(petra);
        events.sendDeliveredNotification(jan, sent.getStanzaId());
        events.sendDisplayedNotification(jan, sent.getStanzaId());
        waitFor(() -> activity.getString(R.string.delivered).equals(status(activity, text)));
        assertEquals(activity.getString(R.string.delivered), status(activity, text));

        events.sendComposingNotification(jan, "typing");
        String answer = "Odpoved " + System.nanoTime();
        ChatManager.getInstanceFor(petra).chatWith(jan).send(answer);
        waitFor(() -> record(activity, answer) != null);
        assertEquals(PETRA, record(activity, answer).getAdress());
    }

    /** Jobs 37 and 48 while the first load still runs (the phone's SMS are being read): a message sent then takes its receipts. */
    @Test
    public void receiptsThatComeBeforeTheFirstLoadEndsAreKept() throws Exception {
        HeldSms.held = new java.util.concurrent.CountDownLatch(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.buildContentProvider(HeldSms.class).create("sms");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("email", PETRA).putExtra("name", "Petra Svobodová").putExtra("number", "9001002");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        String text = "Drive " + System.nanoTime();
        try {
            ((EditText) activity.findViewById(R.id.editTextMsg)).setText(text);
            activity.findViewById(R.id.btnSend).performClick();
            Message sent = petraInbox.poll(10, TimeUnit.SECONDS);
            while (sent != null && !text.equals(sent.getBody())) {
                sent = petraInbox.poll(10, TimeUnit.SECONDS);
            }
            EntityBareJid jan = JidCreate.entityBareFrom("jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS);
            MessageEventManager.getInstanceFor(petra).sendDeliveredNotification(jan, sent.getStanzaId());
            waitFor(() -> record(activity, text) != null && record(activity, text).getMessageStatus() == PhonelixMessageStatus.DELIVERED);
            MessageEventManager.getInstanceFor(petra).sendDisplayedNotification(jan, sent.getStanzaId());
            waitFor(() -> record(activity, text).getMessageStatus() == PhonelixMessageStatus.DISPLAYED);
            assertNull(activity.chat_recycleViewAdapter);
        } finally {
            HeldSms.held.countDown();
        }
        waitFor(() -> activity.chat_recycleViewAdapter != null);
        assertEquals(activity.getString(R.string.delivered), status(activity, text));
    }

    @Test
    public void messageOptionCopyPutsTheTextOnTheClipboard() throws Exception {
        ChatActivity activity = openChatWithPetra().get();
        String text = "Kopie " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.editTextMsg)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(() -> record(activity, text) != null);

        RecyclerView list = activity.findViewById(R.id.chatRecyclerView);
        list.findViewHolderForAdapterPosition(activity.getData().indexOf(record(activity, text)))
                .itemView.findViewById(R.id.bubleLayout).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView options = (ListView) activity.getSupportFragmentManager().findFragmentByTag("MessegaOptionDialog").getView();
        options.performItemClick(options.getChildAt(0), 0, 0);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void textWrittenOfflineIsSentOnReconnect() throws Exception {
        ChatActivity activity = openChatWithPetra().get();
        PhonelixChatManager.disconnect();

        String text = "Pozdeji " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.editTextMsg)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(() -> record(activity, text) != null);

        assertEquals(PhonelixMessageStatus.WAIT_FOR_SEND, record(activity, text).getMessageStatus());

        // job 50: back online, the app's start re-sends the waiting messages
        new PhonelixChatManager(activity).connectAndLoginRequest(JAN, "Heslo123");
        Robolectric.buildService(SendWaitingMessagesService.class).create().startCommand(0, 1);
        waitFor(() -> activity.getString(R.string.sended).equals(status(activity, text)));
        assertEquals(activity.getString(R.string.sended), status(activity, text));
    }

    /** On a phone the text field lies in the window and the toolbar shows the contact, not the app's title. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneSizedChatShowsTheTextFieldAndOnlyTheContactInTheToolbar() throws Exception {
        ChatActivity activity = openChatWithPetra().visible().get();
        ShadowLooper.idleMainLooper();

        View field = activity.findViewById(R.id.editTextMsg);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        assertTrue(at[1] + " of " + activity.getWindow().getDecorView().getHeight(),
                at[1] + field.getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /** The voice and camera buttons ask for the microphone and the camera before they start them. */
    @Test
    public void voiceAndCameraButtonsAskForTheirPermissionFirst() throws Exception {
        ChatActivity activity = openChatWithPetra().get();

        activity.findViewById(R.id.btnVoice).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.findViewById(R.id.btnCamera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        assertEquals(View.GONE, activity.findViewById(R.id.chatRecordView).getVisibility());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
