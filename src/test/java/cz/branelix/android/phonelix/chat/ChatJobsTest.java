package cz.branelix.android.phonelix.chat;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.group.GroupDetailActivity;
import cz.branelix.android.phonelix.activities.location.send.SendLocationActivity;
import cz.branelix.android.phonelix.activities.group.add.AddToGroupActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.activities.resend_item.ResendItemActivity;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactActivity;
import cz.branelix.android.phonelix.activities.select_contact.fragments.global_users.SelectedGlobalUsers;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.holders.LocationHolder;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.files.PhonelixUploadService;
import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.custom_view.chat_voice_record.ChatRecordView;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.main_fragment.dial.PhoneNumber;
import cz.branelix.android.phonelix.main_fragment.history.HistoryMainView;
import cz.branelix.android.phonelix.main_fragment.history.last.HistoryOfLastActivity;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.wp.WpServices;

import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.httpfileupload.HttpFileUploadManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cz.branelix.android.phonelix.activities.profile.SignedIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat jobs 38, 42, 43, 44, 45, 46, 47, 49 and 52 of Jan (the app, started as BackgroundService starts it) with other clients on the
 * running ejabberd and backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static final String JAN = "jan.novak@acme.example";
    private static final String PETRA = "petra.svobodova@acme.example";
    private static final String EVA = "eva.mala@beta.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<XMPPTCPConnection> others = new ArrayList<>();

    @After
    public void signOut() {
        for (XMPPTCPConnection c : others) c.disconnect();
        PhonelixAcountService.resetAplication(app);
        BackgroundService.mEmail = null;
        BackgroundService.mPassword = null;
    }

    private void start() throws Exception {
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        // voice messages that the chats show (the archive keeps earlier ones) play as on a phone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (int i = 0; i < 60 && PhonelixChatManager.isOnline(); i++) Thread.sleep(50);
        SignedIn.as(app, JAN, "Heslo123");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        BackgroundService.currentStatus = null;
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        waitFor(() -> BackgroundService.currentStatus == OnlineStatus.ONLINE && PhonelixChatManager.isOnline());
    }

    /** Another client of the given XMPP user; its incoming messages go to the inbox. */
    private XMPPTCPConnection login(String user, String password, LinkedBlockingQueue<Message> inbox) throws Exception {
        XMPPTCPConnection c = SignedIn.xmppClient(user, password);
        others.add(c);
        ChatManager.getInstanceFor(c).addIncomingListener((from, message, chat) -> inbox.add(message));
        return c;
    }

    /** The first message of the inbox that matches, waited for while the main looper runs. */
    private static Message next(LinkedBlockingQueue<Message> inbox, Predicate<Message> match) throws Exception {
        waitFor(() -> inbox.stream().anyMatch(match));
        return inbox.stream().filter(match).findFirst().orElse(null);
    }

    private static Message next(LinkedBlockingQueue<Message> inbox, String bodyPart) throws Exception {
        return next(inbox, m -> m.getBody() != null && m.getBody().contains(bodyPart));
    }

    private ChatActivity openChat(String email, String name, String number) throws Exception {
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("email", email).putExtra("name", name).putExtra("number", number);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor(() -> activity.chat_recycleViewAdapter != null);
        return activity;
    }

    private static ChatRecord record(ChatActivity activity, String body) {
        for (Record record : activity.getData()) {
            if (body.equals(Record.getBody(record))) return (ChatRecord) record;
        }
        return null;
    }

    private static <T> T fragment(Activity activity, Class<T> type) {
        return fragment(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T> T fragment(android.support.v4.app.FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Searches the global users' page for a name only one user has; that user is the list's only row. */
    private static ListView searchGlobalUser(SelectedGlobalUsers page, String name) throws Exception {
        ListView list = page.getView().findViewById(R.id.contactList);
        page.onSearchText(name);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString().startsWith(name));
        return list;
    }

    private static void pickGlobalUser(SelectedGlobalUsers page, String name) throws Exception {
        ListView list = searchGlobalUser(page, name);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private Intent uploadStart() {
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (PhonelixUploadService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The chat the dial pad's message button opens for the typed number (with the +420 prefix). */
    private ChatActivity smsChatFromTheDialPad() throws Exception {
        return smsChatFromTheDialPad(true, R.id.key_6, R.id.key_0, R.id.key_8, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6);
    }

    private ChatActivity smsChatFromTheDialPad(boolean prefix, int... keys) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View dial = fragment(main.get(), PhoneNumber.class).getView();
        CheckBox prefixBox = dial.findViewById(R.id.chekBoxPredvolba);
        if (prefixBox.isChecked() != prefix) prefixBox.performClick();
        for (int key : keys) {
            dial.findViewById(key).performClick();
        }
        dial.findViewById(R.id.messageLayout).performClick();
        ChatActivity activity = SignedIn.next(main, ChatActivity.class).get();
        waitFor(() -> activity.chat_recycleViewAdapter != null);
        return activity;
    }

    /** Job 38 */
    @Test
    public void smsWrittenInAPhoneNumberChatGoesThroughTheServer() throws Exception {
        start();
        ChatActivity activity = smsChatFromTheDialPad();
        assertEquals("+420608123456", activity.txtSubtitle.getText().toString());
        String text = "SMS " + System.nanoTime();

        ((EditText) activity.findViewById(R.id.editTextMsg)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();

        waitFor(() -> record(activity, text) != null && record(activity, text).getMessageStatus() == PhonelixMessageStatus.SENDED);
        assertEquals(PhonelixMessageStatus.SENDED, record(activity, text).getMessageStatus());
        assertEquals(app.getString(R.string.sms_send), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's SMS store, answered through its provider from a table. */
    public static class PhoneSms extends ContentProvider {
        public static final SQLiteDatabase db = SQLiteDatabase.create(null);
        @Override public boolean onCreate() {
            db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, type INTEGER, date INTEGER, read INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("sms", columns, where, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Job 38: the number's SMS on the phone show in the chat the dial pad opens for it, also when typed with 00 and no prefix. */
    @Test
    public void phoneSmsOfTheNumberShowInItsChat() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.buildContentProvider(PhoneSms.class).create("sms");
        ContentValues sms = new ContentValues();
        sms.put("thread_id", 7);
        sms.put("address", "+420608123456");
        sms.put("body", "Zavolej mi");
        sms.put("type", 1);
        sms.put("date", System.currentTimeMillis() - 60000);
        sms.put("read", 1);
        PhoneSms.db.insert("sms", null, sms);
        start();
        ChatActivity activity = smsChatFromTheDialPad();
        waitFor(() -> record(activity, "Zavolej mi") != null);
        assertNotNull(record(activity, "Zavolej mi"));

        ChatActivity international = smsChatFromTheDialPad(false, R.id.key_0, R.id.key_0, R.id.key_4, R.id.key_2, R.id.key_0,
                R.id.key_6, R.id.key_0, R.id.key_8, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6);
        waitFor(() -> record(international, "Zavolej mi") != null);
        assertNotNull(record(international, "Zavolej mi"));
    }

    /** What the backend stand-in has printed (its standard output: the log stubs/start.sh gives it). */
    private static String backendLog() throws Exception {
        ProcessHandle backend = ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().orElse("").contains("backend.port=443")).findFirst().get();
        return new String(Files.readAllBytes(Paths.get("/proc/" + backend.pid() + "/fd/1")), StandardCharsets.UTF_8);
    }

    /** Job 38 */
    @Test
    public void smsWithCzechLettersReachesTheServerAsTyped() throws Exception {
        start();
        ChatActivity activity = smsChatFromTheDialPad();
        String text = "Příliš žluťoučký kůň " + System.nanoTime();

        ((EditText) activity.findViewById(R.id.editTextMsg)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();

        waitFor(() -> record(activity, text) != null && record(activity, text).getMessageStatus() == PhonelixMessageStatus.SENDED);
        assertTrue(backendLog().contains(": " + text + "\n"));
    }

    /** Jobs 13, 14 and 49: messages from an address with a "-" are one conversation of the history, under that address. */
    @Test
    public void messagesFromAnAddressWithADashAreOneConversation() throws Exception {
        HttpURLConnection register = (HttpURLConnection) new URL("http://127.0.0.1:5281/api/register").openConnection();
        register.setDoOutput(true);
        register.getOutputStream().write(("{\"user\":\"someone.at.posta-domov.example\",\"host\":\""
                + PhonelixBuildConfig.CHAT_ADDRESS + "\",\"password\":\"Heslo999\"}").getBytes(StandardCharsets.UTF_8));
        register.getResponseCode(); // 409 once the account exists
        XMPPTCPConnection someone = login("someone.at.posta-domov.example", "Heslo999", new LinkedBlockingQueue<>());
        String text = "Ahoj " + System.nanoTime();
        for (String part : new String[]{" 1", " 2"}) {
            ChatManager.getInstanceFor(someone).chatWith(JidCreate.entityBareFrom(
                    "jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS)).send(text + part);
        }
        start();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = fragment(fragment(main, HistoryMainView.class).getChildFragmentManager(), HistoryOfLastActivity.class)
                .getView().findViewById(R.id.recyclerView);
        List<ChatRecord> theirs = new ArrayList<>();
        waitFor(() -> {
            theirs.clear();
            for (Record r : list.getAdapter() == null ? new ArrayList<Record>() : ((HistoryRecycleAdapter) list.getAdapter()).getData()) {
                if (r instanceof ChatRecord && ((ChatRecord) r).getAdress().startsWith("someone@")) theirs.add((ChatRecord) r);
            }
            return theirs.size() > 1 || theirs.size() == 1 && theirs.get(0).getAdress().equals("someone@posta-domov.example");
        });
        assertEquals("[someone@posta-domov.example]", theirs.stream().map(ChatRecord::getAdress).collect(Collectors.toList()).toString());
    }

    /** Job 42 */
    @Test
    public void recordedVoiceMessageIsUploadedAndReachesTheOtherSide() throws Exception {
        LinkedBlockingQueue<Message> petra = new LinkedBlockingQueue<>();
        login("petra.svobodova.at.acme.example", "Heslo456", petra);
        start();
        ChatActivity activity = openChat(PETRA, "Petra Svobodová", "9001002");

        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btnVoice).performClick();
        activity.findViewById(R.id.startRecord).performClick();
        byte[] voice = ("#!AMR\n" + System.nanoTime()).getBytes();
        File recorded = new File(activity.getCacheDir(), "record/" + ChatRecordView.VOICERECORD_NAME);
        Files.write(recorded.toPath(), voice);
        activity.findViewById(R.id.startRecord).performClick();

        waitFor(() -> uploadStart() != null);
        Robolectric.buildService(PhonelixUploadService.class, uploadStart()).create().startCommand(0, 1);
        Message message = next(petra, m -> m.getSubject() != null);
        Matcher url = Pattern.compile("url=(\\S+)").matcher(message.getSubject());
        assertTrue(message.getSubject(), url.find());
        assertArrayEquals(voice, IOUtils.toByteArray(new URL(url.group(1))));
    }

    /** Job 44: the point picked on the location screen reaches the other side, and the sent row's map shows it. */
    @Test
    public void locationPickedInTheChatReachesTheOtherSideAndItsRowShowsIt() throws Exception {
        LinkedBlockingQueue<Message> petra = new LinkedBlockingQueue<>();
        login("petra.svobodova.at.acme.example", "Heslo456", petra);
        start();
        ChatActivity chat = openChat(PETRA, "Petra Svobodová", "9001002");
        SignedIn.locatedAt(app, 50.0865, 14.4114);

        chat.findViewById(R.id.btnLocation).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ActivityController<SendLocationActivity> screen = Robolectric.buildActivity(SendLocationActivity.class, pick).setup().visible();
        SendLocationActivity send = screen.get();
        RecyclerView places = send.findViewById(R.id.nearbyPlacesRecyclerView);
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getItemCount() > 1);
        ((EditText) send.findViewById(com.phonelix.android.R.id.editTextMsg)).setText("Tady jsem " + System.nanoTime());
        send.findViewById(R.id.imgSend).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());

        String subject = next(petra, "Tady jsem").getSubject();
        assertTrue(subject, subject.contains("lantitude=50.0865") && subject.contains("longtitude=14.4114"));
        RecyclerView list = chat.findViewById(R.id.chatRecyclerView);
        LocationHolder row = (LocationHolder) list.findViewHolderForAdapterPosition(0);
        waitFor(() -> row.googleMap != null && row.googleMap.getCameraPosition().target.latitude != 0);
        LatLng shown = row.googleMap.getCameraPosition().target;
        assertEquals(50.0865, shown.latitude, 1e-6);
        assertEquals(14.4114, shown.longitude, 1e-6);
        SignedIn.settle();
        screen.pause().stop().destroy();
    }

    /** Job 43 */
    @Test
    public void receivedFileTappedIsSavedWhereTheToastSays() throws Exception {
        XMPPTCPConnection petra = login("petra.svobodova.at.acme.example", "Heslo456", new LinkedBlockingQueue<>());
        start();
        ChatActivity activity = openChat(PETRA, "Petra Svobodová", "9001002");
        byte[] bytes = ("Faktura " + System.nanoTime()).getBytes();
        File file = new File(app.getCacheDir(), "faktura.txt");
        Files.write(file.toPath(), bytes);
        HttpFileUploadManager upload = HttpFileUploadManager.getInstanceFor(petra);
        upload.discoverUploadService();
        URL url = upload.uploadFile(file);
        Message message = new Message();
        message.setBody(" ");
        message.setSubject("type=file url=" + url + " fileSize=" + bytes.length);
        ChatManager.getInstanceFor(petra).chatWith(JidCreate.entityBareFrom(
                "jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS)).send(message);
        waitFor(() -> url.toString().equals(((ChatRecord) activity.getData().get(0)).getURLpath()));

        RecyclerView list = activity.findViewById(R.id.chatRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloandLayout).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "faktura.txt");
        assertEquals(app.getString(R.string.file_saved_to, saved.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    /** Job 46 */
    @Test
    public void fileWhoseUploadFailedIsSentAgainFromItsOptions() throws Exception {
        LinkedBlockingQueue<Message> petra = new LinkedBlockingQueue<>();
        login("petra.svobodova.at.acme.example", "Heslo456", petra);
        start();
        ChatActivity activity = openChat(PETRA, "Petra Svobodová", "9001002");
        byte[] bytes = ("Smlouva " + System.nanoTime()).getBytes();
        File file = new File(app.getExternalFilesDir("Pictures"), "smlouva.txt");
        Files.write(file.toPath(), bytes);
        Uri picked = FileProvider.getUriForFile(app, "com.phonelix.android", file);
        int[] reads = {0}; // the first read of the picked file breaks off, as a cloud file's may
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> reads[0]++ > 0 ? null
                : new InputStream() { public int read() throws IOException { throw new IOException("reset"); } });

        activity.findViewById(R.id.btnFile).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> uploadStart() != null);
        Robolectric.buildService(PhonelixUploadService.class, uploadStart()).create().startCommand(0, 1);
        waitFor(() -> ((ChatRecord) activity.getData().get(0)).getMessageStatus() == PhonelixMessageStatus.NOT_SENDED);
        shadowOf(app).clearStartedServices();
        RecyclerView list = activity.findViewById(R.id.chatRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bubleLayout).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView options = (ListView) activity.getSupportFragmentManager().findFragmentByTag("MessegaOptionDialog").getView();
        options.performItemClick(options.getChildAt(0), 0, 0);

        waitFor(() -> uploadStart() != null);
        Robolectric.buildService(PhonelixUploadService.class, uploadStart()).create().startCommand(0, 1);
        Matcher url = Pattern.compile("url=(\\S+)").matcher(next(petra, m -> m.getSubject() != null).getSubject());
        assertTrue(url.find());
        assertArrayEquals(bytes, IOUtils.toByteArray(new URL(url.group(1))));
    }

    /** Job 45 */
    @Test
    public void contactCardPickedFromTheUsersIsSentAsText() throws Exception {
        LinkedBlockingQueue<Message> petra = new LinkedBlockingQueue<>();
        login("petra.svobodova.at.acme.example", "Heslo456", petra);
        start();
        ChatActivity chat = openChat(PETRA, "Petra Svobodová", "9001002");

        chat.findViewById(R.id.btnContact).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        select.findViewById(R.id.world).performClick();
        pickGlobalUser(fragment(select, SelectedGlobalUsers.class), "Tom");
        assertTrue(select.isFinishing());
        shadowOf(chat).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        Message message = next(petra, "Tom");
        assertTrue(message.getBody(), message.getBody().startsWith(app.getString(R.string.name) + ": Tom"));
        assertTrue(message.getBody(), message.getBody().contains("9001003"));
    }

    /** Job 47 */
    @Test
    public void textSharedIntoTheAppIsSentToEachPickedUser() throws Exception {
        LinkedBlockingQueue<Message> petra = new LinkedBlockingQueue<>(), tomas = new LinkedBlockingQueue<>();
        login("petra.svobodova.at.acme.example", "Heslo456", petra);
        login("tomas.nvplussign.work.at.acme.example", "Heslo789", tomas);
        start();
        String text = "Sdileno " + System.nanoTime();

        Intent share = new Intent(app, ResendItemActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        ResendItemActivity activity = Robolectric.buildActivity(ResendItemActivity.class, share).setup().get();
        activity.findViewById(R.id.world).performClick();
        pickGlobalUser(fragment(activity, SelectedGlobalUsers.class), "Petra");
        pickGlobalUser(fragment(activity, SelectedGlobalUsers.class), "Tom");

        assertEquals(text, next(petra, text).getBody());
        assertEquals(text, next(tomas, text).getBody());
    }

    /** Job 49 */
    @Test
    public void messageSentFromAnotherDeviceComesFromTheArchiveAfterSignIn() throws Exception {
        XMPPTCPConnection janElsewhere = login("jan.novak.at.acme.example", "Heslo123", new LinkedBlockingQueue<>());
        String text = "Z tabletu " + System.nanoTime();
        ChatManager.getInstanceFor(janElsewhere).chatWith(JidCreate.entityBareFrom(
                "petra.svobodova.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS)).send(text);
        janElsewhere.disconnect();

        start();
        ChatActivity activity = openChat(PETRA, "Petra Svobodová", "9001002");
        waitFor(() -> record(activity, text) != null);
        assertEquals(PETRA, record(activity, text).getAdress());
    }

    /** Job 36: a friend's message in the chat carries the contact's photo, the avatar the sign-in's sync stored. */
    @Test
    public void friendsMessageInTheChatCarriesTheContactsPhoto() throws Exception {
        XMPPTCPConnection eva = login("eva.mala.at.beta.example", "Heslo000", new LinkedBlockingQueue<>());
        VCard card = VCardManager.getInstanceFor(eva).loadVCard();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        card.setAvatar(jpeg.toByteArray(), "image/jpeg");
        VCardManager.getInstanceFor(eva).saveVCard(card);
        String text = "Ahoj od Evy " + System.nanoTime();
        ChatManager.getInstanceFor(eva).chatWith(JidCreate.entityBareFrom(
                "jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS)).send(text);

        start();
        waitFor(() -> new PhonelixContactsManager(app).getContactPhotoIDByEmail(EVA) != null);
        ChatActivity activity = openChat(EVA, "Eva Malá", "9002001");
        waitFor(() -> record(activity, text) != null);

        assertNotNull(record(activity, text).getPhotoID());
        assertEquals(new PhonelixContactsManager(app).getContactPhotoIDByEmail(EVA), record(activity, text).getPhotoID());
    }

    /** Whether Petra sees Jan among the room's occupants. */
    private static boolean janIn(MultiUserChat room) {
        return room.getOccupants().stream().anyMatch(o -> o.getResourceOrEmpty().toString().startsWith("jan.novak"));
    }

    /** Job 52 (the room is seeded by stubs/ejabberd/start.sh) */
    @Test
    public void invitedUserJoinsWritesSeesTheMembersInvitesAndLeaves() throws Exception {
        String roomAddress = "team@conference." + PhonelixBuildConfig.CHAT_ADDRESS;
        LinkedBlockingQueue<Message> roomMessages = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<String> tomasInvitations = new LinkedBlockingQueue<>();
        XMPPTCPConnection petra = login("petra.svobodova.at.acme.example", "Heslo456", new LinkedBlockingQueue<>());
        MultiUserChatManager.getInstanceFor(login("tomas.nvplussign.work.at.acme.example", "Heslo789", new LinkedBlockingQueue<>()))
                .addInvitationListener((c, chat, inviter, reason, password, message, invite) -> tomasInvitations.add(chat.getRoom().toString()));
        MultiUserChat room = MultiUserChatManager.getInstanceFor(petra).getMultiUserChat(JidCreate.entityBareFrom(roomAddress));
        room.addMessageListener(roomMessages::add);
        room.join(Resourcepart.from("petra" + System.nanoTime()));
        start();
        EntityFullJid janHere = JidCreate.entityFullFrom("jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS + "/"
                + PhonelixBuildConfig.getResource(app));
        waitFor(() -> Roster.getInstanceFor(petra).getPresenceResource(janHere).isAvailable());

        List<Throwable> died = new java.util.concurrent.CopyOnWriteArrayList<>(); // on a phone, the app's end
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        room.invite(JidCreate.entityBareFrom("jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS), "");
        waitFor(() -> new WpServices(app).getJoinedGroup().contains(roomAddress));
        assertTrue(new PhonelixMultiUserChatManager(app).getRoom(roomAddress).isJoined());
        Thread.sleep(1000);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", died.toString());

        ChatGroupActivity chat = Robolectric.buildActivity(ChatGroupActivity.class,
                new Intent(app, ChatGroupActivity.class).putExtra("email", roomAddress)).setup().get();
        assertEquals("team", chat.txtTitle.getText().toString());
        String text = "Ahoj vsem " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.editTextMsg)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals(text, next(roomMessages, text).getBody());

        PhonelixDataTransfer group = new PhonelixDataTransfer();
        group.setGroupAddress(roomAddress);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(app, GroupDetailActivity.class).putExtra("data", group)).setup().get();
        SignedIn.endEnterTransition(detail);
        RecyclerView members = detail.findViewById(R.id.groupMembersRecyclerView);
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() >= 3);
        assertTrue(members.getAdapter().getItemCount() >= 3);

        detail.findViewById(R.id.addMemberLayout).performClick();
        AddToGroupActivity adding = Robolectric.buildActivity(AddToGroupActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        adding.findViewById(R.id.world).performClick();
        ListView users = searchGlobalUser(fragment(adding, SelectedGlobalUsers.class), "Tom");
        users.getAdapter().getView(0, null, users).performClick();
        assertEquals("tomas+work@acme.example", adding.getSelected().get(0).getEmail());
        adding.findViewById(R.id.inviteBtn).performClick();
        waitFor(() -> tomasInvitations.contains(roomAddress));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), tomasInvitations.contains(roomAddress));

        detail.findViewById(R.id.leavConference).performClick();
        // the main looper stays still here: the member list reads the live occupants, and a layout pass between
        // leaving and the screen closing throws
        for (int i = 0; i < 300 && janIn(room); i++) Thread.sleep(50);
        assertFalse(janIn(room));
        assertFalse(new PhonelixMultiUserChatManager(app).getRoom(roomAddress).isJoined());
        assertFalse(new WpServices(app).getJoinedGroup().contains(roomAddress));
    }
}
