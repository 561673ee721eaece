package cz.branelix.android.phonelix.contacts.local;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.frined_from_contact_list.AddFriendFromContactListActivty;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.activities.profile.setting.SettingActivity;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactImportAdapter;
import cz.branelix.android.phonelix.wp.WpAdapter;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.friends.FriendRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the settings' contact sync finds app users among the phone's contacts and sends them friend requests. */
@RunWith(RobolectricTestRunner.class)
public class ContactImportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void signOut() throws Exception {
        SignedIn.settle();
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        WpAdapter.nullToken();
        BackgroundService.currentStatus = null;
    }

    /** The phone's contacts provider: one phone row per number. */
    public static class PhoneContacts extends ContentProvider {
        static String[] numbers;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "contact_id", "display_name", "data1"});
            for (int i = 0; i < numbers.length; i++) rows.addRow(new Object[]{i + 1, i + 1, "Contact " + i, numbers[i]});
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private SettingActivity syncPhoneContacts(String... numbers) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContacts.numbers = numbers;
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        SettingActivity activity = open(Robolectric.buildActivity(SettingActivity.class));
        activity.findViewById(R.id.contactSynchLayout).performClick();
        SignedIn.waitFor(() -> app.getString(R.string.contact_synch_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.contact_synch_complete), ShadowToast.getTextOfLatestToast());
        return activity;
    }

    private <T extends Activity> T open(ActivityController<T> screen) {
        opened.add(screen);
        return screen.setup().get();
    }

    private boolean sent(String originator, String friend) throws Exception {
        for (FriendRequest r : new WpServices(app).getSentFriendRequests())
            if (r.getOriginator().equals(originator) && r.getFriend().equals(friend)) return true;
        return false;
    }

    @Test
    public void findsAnAppUserAndSendsTheRequest() throws Exception {
        SignedIn.as(app, "tomas+work@acme.example", "Heslo789");
        SettingActivity settings = syncPhoneContacts("608 200 001", "602 999 111");
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.on_find_contct_dialog_msg), shadowOf(found).getMessage().toString());
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent;
        do intent = shadowOf(settings).getNextStartedActivity();
        while (!AddFriendFromContactListActivty.class.getName().equals(intent.getComponent().getClassName()));
        AddFriendFromContactListActivty add = open(Robolectric.buildActivity(AddFriendFromContactListActivty.class, intent));
        assertEquals(1, ((ListView) add.findViewById(R.id.contactList)).getAdapter().getCount());

        add.addSelectedFriends(null);
        try {
            SignedIn.waitFor(() -> add.isFinishing());
            assertTrue(sent("tomas+work@acme.example", "eva.mala@beta.example"));
        } finally {
            new WpServices(app).takeBackFriendRequest("eva.mala@beta.example");
        }
    }

    @Test
    public void knownAndRequestedUsersAreNotOffered() throws Exception {
        SignedIn.as(app, "eva.mala@beta.example", "Heslo000");
        new PhonelixContactImportAdapter(app).databaseOperation("1", "Jan Novák", null, "jan.novak@acme.example", PhonelixContactType.FRIEND);
        syncPhoneContacts("+420777100001", "+420777100002");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void theUserHimselfIsNotOffered() throws Exception {
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        syncPhoneContacts("+420777100001");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
