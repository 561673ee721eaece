package cz.branelix.android.phonelix.main_fragment.concacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.phonelix.android.R;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.activities.friend.FriendManagerActivty;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.activities.select_contact.SelectContactActivity;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.chat.ChatActivity;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactImportAdapter;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContacts;
import cz.branelix.android.phonelix.contacts.local.LocalContacts;
import cz.branelix.android.phonelix.contacts.search.FindContactFragment;
import cz.branelix.android.phonelix.contacts.superclass.ContactsFragment;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-20: the contacts tab of MainActivity for Jan Novák of the backend stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class ContactsMainViewTest {

    /** Stands in for the phone's contacts provider: contacts with their numbers. */
    public static class PhoneContacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT,"
                    + " data2 INTEGER, photo_id TEXT, has_phone_number INTEGER DEFAULT 1)");
            return true;
        }

        public void add(int id, String name, String number) {
            ContentValues values = new ContentValues();
            values.put("contact_id", id);
            values.put("display_name", name);
            values.put("data1", number);
            values.put("data2", 2);
            db.insert("phones", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table = "contacts".equals(uri.getPathSegments().get(0)) ? "(SELECT contact_id AS _id, display_name,"
                    + " photo_id, has_phone_number FROM phones GROUP BY contact_id)" : "phones";
            return db.query(table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ActivityController<MainActivity> main;
    private MainActivity activity;

    /** Closes the MainActivity startAsJan started (its pages leave the status listeners) and signs out. */
    @After
    public void signOut() {
        if (main != null) main.pause().stop().destroy();
        main = null;
        WpAdapter.nullToken();
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
    }

    /** Jan's company users and his friend as the cloud sync stores them. */
    public static void seedCloudContacts(Context context) {
        PhonelixContactImportAdapter store = new PhonelixContactImportAdapter(context);
        store.databaseOperation("2", "Petra Svobodová", null, "petra.svobodova@acme.example", PhonelixContactType.COMPANY_CONTACT);
        store.databaseOperation("2", "Petra Svobodová", "9001002", null, PhonelixContactType.COMPANY_CONTACT);
        store.databaseOperation("2", "Petra Svobodová", "+420777100002", null, PhonelixContactType.COMPANY_CONTACT);
        store.databaseOperation("3", "Tomáš Dvořák", null, "tomas+work@acme.example", PhonelixContactType.COMPANY_CONTACT);
        store.databaseOperation("3", "Tomáš Dvořák", "9001003", null, PhonelixContactType.COMPANY_CONTACT);
        store.databaseOperation("4", "Eva Malá", null, "eva.mala@beta.example", PhonelixContactType.FRIEND);
        store.databaseOperation("4", "Eva Malá", "9002001", null, PhonelixContactType.FRIEND);
    }

    /** MainActivity of Jan with his synced cloud contacts. */
    public static MainActivity startAsJan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SignedIn.as(context, "jan.novak@acme.example", "Heslo123");
        SignedIn.openDatabase(context);
        seedCloudContacts(context);
        Executors.newSingleThreadExecutor().submit(() -> PhonelixLinphoneManager.getInstance(context)).get();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private ContactsMainView start() throws Exception {
        activity = startAsJan();
        return fragment(activity.getSupportFragmentManager().getFragments(), ContactsMainView.class);
    }

    public static <T> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    public static List<String> names(ContactsFragment page) {
        List<String> names = new ArrayList<>();
        if (page.getListAdapter() == null) return names;
        Cursor c = page.getListAdapter().getCursor();
        for (int i = 0; c.moveToPosition(i); i++) names.add(c.getString(c.getColumnIndex("display_name")));
        return names;
    }

    /** The rows the list shows: section headers and names. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.txtDescription);
            rows.add((header != null && header.getVisibility() == View.VISIBLE ? header : (TextView) row.findViewById(R.id.text))
                    .getText().toString());
        }
        return rows;
    }

    /** A finger drag over a fifth of the row, to the left or the right. */
    private static void swipe(ListView list, int position, boolean left) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, from = row.getWidth() / 2f, to = from + (left ? -1 : 1) * row.getWidth() / 5f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    private Intent nextStarted(Class<?> type) {
        Intent i;
        do {
            i = type == CallService.class ? shadowOf(activity).getNextStartedService() : shadowOf(activity).getNextStartedActivity();
        } while (i != null && !type.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    @Test
    public void job17_cloudContactsAreListedAndFiltered() throws Exception {
        ContactsMainView contacts = start();
        PhonelixContacts page = fragment(contacts.getChildFragmentManager().getFragments(), PhonelixContacts.class);
        SignedIn.waitFor(() -> names(page).size() == 3);
        assertEquals("[Eva Malá, Petra Svobodová, Tomáš Dvořák]", names(page).toString());

        new PhonelixContactImportAdapter(activity).databaseOperation("5", "Adam Beneš", "+420777100005", null, PhonelixContactType.FRIEND);
        activity.sendBroadcast(new Intent(PhonelixContacts.REFRESH_CONTACT_LIST));
        SignedIn.waitFor(() -> names(page).size() == 4);
        assertEquals("Adam Beneš", names(page).get(0));

        contacts.getView().findViewById(R.id.phonelixContacs).performClick();
        page.getView().findViewById(R.id.contactSipNumbersLayout).performClick();
        SignedIn.waitFor(() -> names(page).size() == 2);
        assertEquals("[Petra Svobodová, Tomáš Dvořák]", names(page).toString());

        contacts.getView().findViewById(R.id.contactsFloatingButton).performClick();
        assertNotNull(nextStarted(FriendManagerActivty.class));
    }

    @Test
    public void job17_theFilterPanelNamesItsBoxes() throws Exception {
        ContactsMainView contacts = start();
        View page = fragment(contacts.getChildFragmentManager().getFragments(), PhonelixContacts.class).getView();
        contacts.getView().findViewById(R.id.phonelixContacs).performClick();
        assertEquals("Emergency numbers", ((CheckBox) page.findViewById(R.id.emergencyContactCheckBox)).getText().toString());
        assertEquals("Company", ((CheckBox) page.findViewById(R.id.chatContactCheckBox)).getText().toString());
    }

    @Test
    public void job18_phoneContactsAreListed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContacts phone = Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts").get();
        phone.add(7, "Zdeněk Hora", "+420603111222");
        phone.add(8, "Alena Hájková", "+420604333444");
        ContactsMainView contacts = start();

        contacts.getView().findViewById(R.id.localContacts).performClick();
        LocalContacts page = fragment(contacts.getChildFragmentManager().getFragments(), LocalContacts.class);
        SignedIn.waitFor(() -> names(page).size() == 2);
        assertEquals("[Alena Hájková, Zdeněk Hora]", names(page).toString());
    }

    @Test
    public void job18_withoutPermissionThePageAsksForIt() throws Exception {
        ContactsMainView contacts = start();
        contacts.getView().findViewById(R.id.localContacts).performClick();
        View page = fragment(contacts.getChildFragmentManager().getFragments(), LocalContacts.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.contactPermisionLayout).getVisibility());

        page.findViewById(R.id.btnContactPermisionRequest).performClick();
        assertEquals("[" + Manifest.permission.READ_CONTACTS + "]",
                java.util.Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    /** The search's list for the text typed into the search bar, with Tomáš Hora among the phone's contacts. */
    private ListView searchWithPhoneContact(String text) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts").get()
                .add(7, "Tomáš Hora", "+420603111222");
        ContactsMainView contacts = start();

        contacts.getView().findViewById(R.id.search).performClick();
        SignedIn.waitFor(() -> contacts.getView().findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE);
        ((EditText) contacts.getView().findViewById(R.id.txtSearch)).setText(text);
        return fragment(contacts.getChildFragmentManager().getFragments(), FindContactFragment.class)
                .getView().findViewById(R.id.contactList);
    }

    @Test
    public void job19_searchShowsAppAndPhoneContacts() throws Exception {
        ListView list = searchWithPhoneContact("Tomáš");
        SignedIn.waitFor(() -> rows(list).size() == 4);
        assertEquals("[" + activity.getString(R.string.friends) + ", Tomáš Dvořák, " + activity.getString(R.string.local_contacts)
                + ", Tomáš Hora]", rows(list).toString());
    }

    @Test
    public void job19_aPhoneContactFoundByItsNumberIsCalled() throws Exception {
        ListView list = searchWithPhoneContact("+420603");
        SignedIn.waitFor(() -> rows(list).size() == 2);
        swipe(list, 1, true);
        assertEquals("+420603111222", nextStarted(CallService.class).getStringExtra(ContactsContract.CommonDataKinds.Phone.DATA1));
    }

    @Test
    public void job19_thePickerAlsoSearchesTheServerDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts").get()
                .add(7, "Jana Nováková", "+420603111222");
        SignedIn.as(context, "jan.novak@acme.example", "Heslo123");
        seedCloudContacts(context);
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class).setup().get();

        picker.findViewById(R.id.search).performClick();
        ((EditText) picker.findViewById(R.id.txtSearch)).setText("Nov");
        ListView list = fragment(picker.getSupportFragmentManager().getFragments(), FindContactFragment.class)
                .getView().findViewById(R.id.contactList);
        SignedIn.waitFor(() -> rows(list).size() == 4);
        assertEquals("[" + picker.getString(R.string.local_contacts) + ", Jana Nováková, " + picker.getString(R.string.others)
                + ", Jan Novák(" + picker.getString(R.string.you) + ")]", rows(list).toString());

        ((EditText) picker.findViewById(R.id.txtSearch)).setText("Petra");
        SignedIn.waitFor(() -> rows(list).size() == 2);
        assertEquals("[" + picker.getString(R.string.friends) + ", Petra Svobodová]", rows(list).toString());
    }

    @Test
    public void job20_swipeLeftCallsAndRightChatsThroughTheNumberChooser() throws Exception {
        ContactsMainView contacts = start();
        PhonelixContacts page = fragment(contacts.getChildFragmentManager().getFragments(), PhonelixContacts.class);
        SignedIn.waitFor(() -> names(page).size() == 3);
        ListView list = page.getView().findViewById(R.id.contactList);

        swipe(list, 2, true);
        assertEquals("9001003", nextStarted(CallService.class).getStringExtra(ContactsContract.CommonDataKinds.Phone.DATA1));

        swipe(list, 2, false);
        assertEquals("tomas+work@acme.example", nextStarted(ChatActivity.class).getStringExtra("email"));

        swipe(list, 1, false);
        ShadowLooper.idleMainLooper();
        RecyclerView numbers = contacts.getChildFragmentManager().findFragmentByTag("ChoseNumberDialogContacts")
                .getView().findViewById(R.id.recyclerView);
        assertEquals(2, numbers.getAdapter().getItemCount());
        assertEquals("+420777100002", ((TextView) numbers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtValue)).getText().toString());
        numbers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_content).performClick();
        Intent chat = nextStarted(ChatActivity.class);
        assertEquals("petra.svobodova@acme.example", chat.getStringExtra("email"));
        assertEquals("Petra Svobodová", chat.getStringExtra("name"));

        swipe(list, 1, false); // the chooser open while the screen turns: it closes
        ShadowLooper.idleMainLooper();
        main.recreate();
        ShadowLooper.idleMainLooper();
        ContactsMainView turned = fragment(main.get().getSupportFragmentManager().getFragments(), ContactsMainView.class);
        assertNull(turned.getChildFragmentManager().findFragmentByTag("ChoseNumberDialogContacts"));
    }

    @Test
    public void job20_offlineTheSwipeDoesNotCall() throws Exception {
        ContactsMainView contacts = start();
        PhonelixContacts page = fragment(contacts.getChildFragmentManager().getFragments(), PhonelixContacts.class);
        SignedIn.waitFor(() -> names(page).size() == 3);
        BackgroundService.currentStatus = OnlineStatus.OFLINE;

        swipe(page.getView().findViewById(R.id.contactList), 2, true);
        assertEquals(activity.getString(R.string.you_cant_call_now), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(CallService.class));
    }
}

