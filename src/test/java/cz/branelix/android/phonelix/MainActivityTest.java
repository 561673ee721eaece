package cz.branelix.android.phonelix;

import android.app.Activity;
import android.app.Application;
import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cz.branelix.android.phonelix.activities.LoginActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.ChatJobsTest;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.history.HistoryMainView;
import cz.branelix.android.phonelix.main_fragment.history.last.HistoryOfLastActivity;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 6: the start with and without an account, and signing out (and in again, job 2). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PETRA = "petra.svobodova@acme.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> shown;

    @Test
    public void withoutAnAccountTheLoginScreenOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withAnAccountTheTabsShowAndSigningOutLeadsToTheLoginScreen() throws Exception {
        PhonelixAcountService.addAccount(app, "jan.novak@acme.example", "x");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.singOutTaskStart();
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(PhonelixAcountService.accountExist(app));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Job 2 on the login screen the opener started: the main screen it opens, with its background service settled. */
    private MainActivity signIn(Activity opener, String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(opener).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        SignedIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(app).clearStartedServices();
        shown = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = shown.get();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!BackgroundService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        SignedIn.waitFor(() -> BackgroundService.currentStatus == OnlineStatus.ONLINE);
        return main;
    }

    @Test
    public void signingOutAndInAgainGoesOnline() throws Exception {
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null); // a new process's, as the app starts
        MainActivity main = signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "jan.novak@acme.example", "Heslo123");
        assertEquals(OnlineStatus.ONLINE, BackgroundService.currentStatus);

        signIn(signOut(main), "jan.novak@acme.example", "Heslo123");
        assertEquals(OnlineStatus.ONLINE, BackgroundService.currentStatus);
        PhonelixAcountService.resetAplication(app);
    }

    /** Job 6 from the profile tab: the sign-out is confirmed and the login screen is started. */
    private static MainActivity signOut(MainActivity main) throws Exception {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.txtSignOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return main;
    }

    /** Eva's session sees Petra (asked to be a friend) as not authorised; Petra's own status is her own. */
    @Test
    public void anotherUserSignsInAfterASignOut() throws Exception {
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        MainActivity main = signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "eva.mala@beta.example", "Heslo000");
        signIn(signOut(main), "petra.svobodova@acme.example", "Heslo456");
        assertEquals(OnlineStatus.ONLINE, BackgroundService.currentStatus);
        PhonelixAcountService.resetAplication(app);
    }

    /** The rows that History's Last activity shows: their kind and number or address. */
    private static List<String> lastActivity(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof HistoryMainView)) continue;
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                RecyclerView list = page instanceof HistoryOfLastActivity ? page.getView().findViewById(R.id.recyclerView) : null;
                if (list != null && list.getAdapter() != null) {
                    for (Record r : ((HistoryRecycleAdapter) list.getAdapter()).getData()) names.add(r.getClass().getSimpleName() + ":" + Record.getNumber(r));
                }
            }
        }
        return names;
    }

    /** The phone's SMS; History's first read of its Last activity after hold() waits until the test lets it go. */
    public static class HeldSms extends ChatJobsTest.PhoneSms {
        static volatile CountDownLatch first = new CountDownLatch(0);
        static final AtomicInteger reads = new AtomicInteger();
        static CountDownLatch hold() {
            reads.set(0);
            return first = new CountDownLatch(1);
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            if (Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(e -> e.getClassName().contains("LoadLastActivityData"))
                    && reads.getAndIncrement() == 0) {
                try {
                    first.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return super.query(uri, columns, where, args, order);
        }
    }

    /** Jobs 6 then 13: signed out while History reads the phone's SMS, then in again while its first load reads them: History shows the calls, SMS and chats, each once, and no thread throws. */
    @Test
    public void signingOutWhileHistoryLoadsThenInAgainShowsCallsSmsAndChats() throws Exception {
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.buildContentProvider(HeldSms.class).create("sms");
        for (int i = 0; i < 600; i++) {
            ContentValues sms = new ContentValues();
            sms.put("thread_id", 100 + i % 30);
            sms.put("address", "+420777" + (200000 + i % 30));
            sms.put("body", "SMS " + i);
            sms.put("type", 1);
            sms.put("date", System.currentTimeMillis() - 3600000L * (i + 1));
            sms.put("read", 1);
            ChatJobsTest.PhoneSms.db.insert("sms", null, sms);
        }
        XMPPTCPConnection petra = SignedIn.xmppClient("petra.svobodova.at.acme.example", "Heslo456");
        ChatManager.getInstanceFor(petra).chatWith(JidCreate.entityBareFrom(
                "jan.novak.at.acme.example@" + PhonelixBuildConfig.CHAT_ADDRESS)).send("Ahoj " + System.nanoTime());
        petra.disconnect();
        List<Throwable> died = new CopyOnWriteArrayList<>(); // on a phone, the app's end
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            CountDownLatch reading = HeldSms.hold();
            MainActivity main = signOut(signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "jan.novak@acme.example", "Heslo123"));
            shown.pause().stop(); // under the login screen
            reading.countDown();
            SignedIn.settle();
            reading = HeldSms.hold();
            MainActivity again = signIn(main, "jan.novak@acme.example", "Heslo123");
            // the page's other load at the start (the chat history's) reads too, unless it waits for this one
            for (int i = 0; i < 60 && HeldSms.reads.get() < 2; i++) Thread.sleep(50);
            reading.countDown();
            SignedIn.settle();
            List<String> rows = lastActivity(again);
            assertTrue(rows.toString(), rows.containsAll(Arrays.asList("CallRecord:9001002", "ChatRecord:+420777200000", "ChatRecord:" + PETRA)));
            assertEquals(rows.toString(), new java.util.HashSet<>(rows).size(), rows.size());
            assertEquals("[]", died.toString());
        } finally {
            HeldSms.first.countDown();
            Thread.setDefaultUncaughtExceptionHandler(null);
            PhonelixAcountService.resetAplication(app);
        }
    }
}
