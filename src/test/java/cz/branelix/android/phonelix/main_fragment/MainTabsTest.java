package cz.branelix.android.phonelix.main_fragment;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.phonelix.android.R;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty;
import cz.branelix.android.phonelix.activities.contact.ContactHistoryFragment;
import cz.branelix.android.phonelix.activities.profile.setting.SettingActivity;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.chat.ChatActivity;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.dial.PhoneNumber;
import cz.branelix.android.phonelix.main_fragment.history.HistoryMainView;
import cz.branelix.android.phonelix.main_fragment.history.call.CallHistory;
import cz.branelix.android.phonelix.main_fragment.history.last.HistoryOfLastActivity;
import cz.branelix.android.phonelix.main_fragment.history.messeges.MessegesHistory;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;
import cz.branelix.android.phonelix.main_fragment.profile.Profile;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13-16: the main screen's history, dial and profile tabs of a signed-in user (Jan Novák of the backend
 * stand-in, stubs/start.sh), from MainActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private MainActivity activity;

    @After
    public void signOut() {
        WpAdapter.nullToken();
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
    }

    /** The next started CallService (MainActivity starts BackgroundService and others too). */
    private Intent nextCallService() {
        Intent i;
        do {
            i = shadowOf(activity).getNextStartedService();
        } while (i != null && !CallService.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    private MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhonelixAcountService.addAccount(context, "jan.novak@acme.example",
                PhonelixEnryption.encryptPassword("jan.novak@acme.example", "Heslo123"));
        new WpAdapter("jan.novak@acme.example", "Heslo123");
        BackgroundService.currentStatus = OnlineStatus.ONLINE;
        // BackgroundServicesInitTask builds the SIP manager off the main thread before any call.
        Executors.newSingleThreadExecutor().submit(() -> PhonelixLinphoneManager.getInstance(context)).get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private <T extends Fragment> T historyPage(Class<T> type) {
        return fragment(fragment(activity.getSupportFragmentManager(), HistoryMainView.class).getChildFragmentManager(), type);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> names(Fragment page) {
        List<String> names = new ArrayList<>();
        HistoryRecycleAdapter adapter = (HistoryRecycleAdapter) list(page).getAdapter();
        if (adapter != null && adapter.getData() != null) {
            for (Record r : adapter.getData()) names.add(r.getName());
        }
        return names;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private void clickKeys(View dial, int... keys) {
        for (int key : keys) dial.findViewById(key).performClick();
    }

    @Test
    public void job13_serverCallHistoryShowsInLastActivityAndCalls() throws Exception {
        start();
        HistoryOfLastActivity last = historyPage(HistoryOfLastActivity.class);
        waitFor(() -> names(last).contains("Petra Svobodová"));
        assertEquals("Petra Svobodová", names(last).get(0));

        activity.findViewById(R.id.imgCallHistory).performClick();
        CallHistory calls = historyPage(CallHistory.class);
        waitFor(() -> names(calls).size() == 4);
        assertEquals("[Petra Svobodová, +420608123456, +420602999888, +420731555444]", names(calls).toString());
    }

    @Test
    public void job14_tapCallsBackAndTheSideIconOpensTheChat() throws Exception {
        start();
        HistoryOfLastActivity last = historyPage(HistoryOfLastActivity.class);
        waitFor(() -> names(last).contains("Petra Svobodová"));
        ShadowLooper.idleMainLooper();
        View row = list(last).findViewHolderForAdapterPosition(1).itemView;

        row.findViewById(R.id.main_content).performClick();
        Intent call = nextCallService();
        assertEquals(CallService.class.getName(), call.getComponent().getClassName());
        assertEquals("9001002", call.getStringExtra(ContactsContract.CommonDataKinds.Phone.DATA1));

        row.findViewById(R.id.imgChatOrCall).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9001002", chat.getStringExtra("number"));
    }

    /** The contact screen that the last option opened. */
    private Intent detail;

    /** Long-presses the Last activity row of the name, taps the option and gives the contact screen's data. */
    private PhonelixDataTransfer optionOfTheRow(String name, int option, String optionText) throws Exception {
        start();
        HistoryOfLastActivity last = historyPage(HistoryOfLastActivity.class);
        waitFor(() -> names(last).contains(name));
        ShadowLooper.idleMainLooper();
        int row = names(last).indexOf(name) + 1; // below the list's header row
        list(last).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.main_content).performLongClick();
        ShadowLooper.idleMainLooper();

        android.widget.ListView options = (android.widget.ListView) last.getChildFragmentManager().findFragmentByTag("OptionDialog").getView();
        assertEquals(optionText, options.getAdapter().getItem(option));
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivty.class.getName(), detail.getComponent().getClassName());
        return detail.getParcelableExtra("data");
    }

    /** The contact screen that "Add to contacts" opens lists the number's call on its History tab. */
    @Test
    public void job14_longPressOnAnUnsavedNumberOffersToAddItAsAContact() throws Exception {
        assertEquals("+420608123456", optionOfTheRow("+420608123456", 0, "Add to contacts").getName());
        ContactDetailActivty screen = Robolectric.buildActivity(ContactDetailActivty.class, detail).setup().get();
        SignedIn.endEnterTransition(screen);
        RecyclerView calls = fragment(screen.getSupportFragmentManager(), ContactHistoryFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> calls.getAdapter() != null);
        assertEquals(1, calls.getAdapter().getItemCount());
    }

    /** "Show contact" on a named row (a server call's) whose number no contact holds opens the contact screen. */
    @Test
    public void job14_showContactOnANamedRowThatNoContactHoldsOpensTheContactScreen() throws Exception {
        assertEquals("Petra Svobodová", optionOfTheRow("Petra Svobodová", 1, "Show contact").getName());
    }

    @Test
    public void job15_dialledNumberIsCalledAndAnEmptyOneIsNot() throws Exception {
        start();
        View dial = fragment(activity.getSupportFragmentManager(), PhoneNumber.class).getView();
        dial.findViewById(R.id.imgHangUpCalls).performClick();
        assertEquals(activity.getString(R.string.put_number), ShadowToast.getTextOfLatestToast());
        assertNull(nextCallService());

        android.widget.CheckBox prefix = dial.findViewById(R.id.chekBoxPredvolba);
        if (prefix.isChecked()) prefix.performClick();
        clickKeys(dial, R.id.key_9, R.id.key_0, R.id.key_0, R.id.key_1, R.id.key_0, R.id.key_0, R.id.key_2);
        assertEquals("9001002", ((TextView) dial.findViewById(R.id.txtNumber)).getText().toString());
        dial.findViewById(R.id.imgHangUpCalls).performClick();
        assertEquals("9001002", nextCallService().getStringExtra(ContactsContract.CommonDataKinds.Phone.DATA1));
    }

    @Test
    public void job15_offlineTheDialPadDoesNotCall() throws Exception {
        start();
        BackgroundService.currentStatus = OnlineStatus.OFLINE;
        View dial = fragment(activity.getSupportFragmentManager(), PhoneNumber.class).getView();
        clickKeys(dial, R.id.key_9, R.id.key_0, R.id.key_0, R.id.key_1, R.id.key_0, R.id.key_0, R.id.key_2);
        dial.findViewById(R.id.imgHangUpCalls).performClick();
        assertEquals(activity.getString(R.string.you_cant_call_now), ShadowToast.getTextOfLatestToast());
        assertNull(nextCallService());
    }

    @Test
    public void job16_profileShowsNameAndCreditAndOpensSettings() throws Exception {
        start();
        View profile = fragment(activity.getSupportFragmentManager(), Profile.class).getView();
        TextView name = profile.findViewById(R.id.txtTitle);
        TextView credit = profile.findViewById(R.id.txtKredit);
        waitFor(() -> "Jan Novák".contentEquals(name.getText()) && credit.getText().toString().startsWith("1250.5"));
        assertEquals("Jan Novák", name.getText().toString());
        assertEquals("1250.5 " + activity.getString(R.string.kc), credit.getText().toString());

        profile.findViewById(R.id.settingLayout).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone's SMS, answered only when the test lets them (a new latch each test): History's or a chat's first load waits in its query. */
    public static class HeldSms extends ContentProvider {
        public static CountDownLatch held;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            MatrixCursor sms = new MatrixCursor(new String[]{"_id", "thread_id", "address", "body", "type", "date", "read"});
            sms.addRow(new Object[]{1, 1, "+420602999888", "Ahoj", 1, System.currentTimeMillis() - 86400000L, 1});
            return sms;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Job 6 while History reloads (the SMS, now allowed, are being read): the list shown at the sign-out stays empty. */
    @Test
    public void job6_signingOutWhileHistoryLoadsLeavesItEmpty() throws Exception {
        start();
        SignedIn.settle();
        HeldSms.held = new CountDownLatch(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.buildContentProvider(HeldSms.class).create("sms");
        activity.sendBroadcast(new Intent(PhonelixChatManager.SYNCH_HISTORY_COMPLETE));
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.txtSignOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Record> shown = ((HistoryRecycleAdapter) list(historyPage(MessegesHistory.class)).getAdapter()).getData();
        HeldSms.held.countDown();
        SignedIn.settle();
        ShadowLooper.idleMainLooper();
        assertEquals("[]", shown.toString());
    }
}
