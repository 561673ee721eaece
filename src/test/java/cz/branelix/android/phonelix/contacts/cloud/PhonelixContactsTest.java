package cz.branelix.android.phonelix.contacts.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainView;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpAdapter;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.friends.Friendship;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24 and 26 on the contacts tab's app contacts page: delete or share a contact; the emergency numbers. */
@RunWith(RobolectricTestRunner.class)
public class PhonelixContactsTest {

    private static final String TOMAS = "tomas+work@acme.example";
    private static final String EVA = "eva.mala@beta.example";
    private static final String PETRA = "petra.svobodova@acme.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void signOut() throws Exception {
        SignedIn.settle();
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        WpAdapter.nullToken();
        BackgroundService.currentStatus = null;
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
    }

    /** Tomáš's contacts page with Eva (friend) and Petra (company user) in the app's contacts. */
    private PhonelixContacts contactsPage() throws Exception {
        return contactsPage(PhonelixContactType.COMPANY_CONTACT);
    }

    /** The same with Petra stored as the sync stores her: a friend when she is also one. */
    private PhonelixContacts contactsPage(PhonelixContactType petra) throws Exception {
        SignedIn.as(app, TOMAS, "Heslo789");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhonelixContactImportAdapter contacts = new PhonelixContactImportAdapter(app);
        contacts.databaseOperation("4", "Eva Malá", null, EVA, PhonelixContactType.FRIEND);
        contacts.databaseOperation("4", "Eva Malá", "+420608200001", null, PhonelixContactType.FRIEND);
        contacts.databaseOperation("2", "Petra Svobodová", null, PETRA, petra);
        contacts.databaseOperation("2", "Petra Svobodová", "+420777100002", null, petra);
        Executors.newSingleThreadExecutor().submit(() -> PhonelixLinphoneManager.getInstance(app)).get();
        activity = open(Robolectric.buildActivity(MainActivity.class));
        PhonelixContacts page = fragment(fragment(activity.getSupportFragmentManager(), ContactsMainView.class)
                .getChildFragmentManager(), PhonelixContacts.class);
        SignedIn.waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 2);
        return page;
    }

    private <T extends Activity> T open(ActivityController<T> screen) {
        opened.add(screen);
        return screen.setup().get();
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static ListView list(PhonelixContacts page) {
        return page.getView().findViewById(R.id.contactList);
    }

    /** Long-presses the row and returns the options the menu offers. */
    private static ListView options(PhonelixContacts page, int row) {
        list(page).getOnItemLongClickListener().onItemLongClick(list(page), null, row, row);
        ShadowLooper.idleMainLooper();
        return (ListView) ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("LocalContactOptionsDialog")).getView();
    }

    private static void choose(ListView options, int item) {
        options.performItemClick(options.getChildAt(item), item, item);
        ShadowLooper.idleMainLooper();
    }

    private boolean friendOfTomas(String email) throws Exception {
        for (Friendship f : new WpServices(app).getFriends()) if (f.getFriend().equals(email)) return true;
        return false;
    }

    @Test
    public void sharesAndDeletesAFriend() throws Exception {
        new WpAdapter(EVA, "Heslo000");
        new WpServices(app).sendFriendRequest(TOMAS);
        PhonelixContacts page = contactsPage();
        new WpServices(app).acceptFriendRequest(EVA);
        try {
            choose(options(page, 0), 1);
            Intent share = shadowOf(activity).getNextStartedActivity();
            while (!Intent.ACTION_SEND.equals(share.getAction())) share = shadowOf(activity).getNextStartedActivity();
            assertEquals("Eva Malá\n" + EVA + "\n+420608200001\n", share.getStringExtra(Intent.EXTRA_TEXT));

            choose(options(page, 0), 2);
            SignedIn.waitFor(() -> list(page).getAdapter().getCount() == 1);
            assertEquals(1, list(page).getAdapter().getCount());
            assertFalse(friendOfTomas(EVA));
        } finally {
            if (friendOfTomas(EVA)) new WpServices(app).removeFriend(EVA);
        }
    }

    @Test
    public void companyUsersCantBeDeletedNorAnyoneOffline() throws Exception {
        PhonelixContacts page = contactsPage();
        assertEquals(app.getResources().getStringArray(R.array.phonelix_contacts_options_not_removeable).length,
                options(page, 1).getAdapter().getCount());

        BackgroundService.currentStatus = OnlineStatus.OFLINE;
        choose(options(page, 0), 2);
        assertEquals(app.getString(R.string.cant_delete_contact_now), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(page).getAdapter().getCount());
    }

    @Test
    public void aDeletedFriendWhoIsAColleagueStaysACompanyContact() throws Exception {
        new WpAdapter(PETRA, "Heslo456");
        new WpServices(app).sendFriendRequest(TOMAS);
        PhonelixContacts page = contactsPage(PhonelixContactType.FRIEND);
        new WpServices(app).acceptFriendRequest(PETRA);
        try {
            Cursor shown = page.getListAdapter().getCursor();
            choose(options(page, 1), 2);
            SignedIn.waitFor(() -> page.getListAdapter().getCursor() != shown);
            assertFalse(friendOfTomas(PETRA));
            assertEquals(2, list(page).getAdapter().getCount());
            assertEquals(app.getResources().getStringArray(R.array.phonelix_contacts_options_not_removeable).length,
                    options(page, 1).getAdapter().getCount());
        } finally {
            if (friendOfTomas(PETRA)) new WpServices(app).removeFriend(PETRA);
        }
    }

    /** Job 26: the emergency filter lists the fixed numbers; one opens with the position and can be called. */
    @Test
    public void emergencyNumbersOpenWithThePosition() throws Exception {
        PhonelixContacts page = contactsPage();
        LocationManager locations = SignedIn.locationAllowed(app);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.08);
        here.setLongitude(14.42);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        page.getView().findViewById(R.id.emergencyContactLayout).performClick();
        SignedIn.waitFor(() -> list(page).getAdapter().getCount() == 8);
        list(page).performItemClick(list(page).getAdapter().getView(2, null, list(page)), 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        while (!ContactDetailActivty.class.getName().equals(detail.getComponent().getClassName()))
            detail = shadowOf(activity).getNextStartedActivity();
        ContactDetailActivty emergency = open(Robolectric.buildActivity(ContactDetailActivty.class, detail));

        assertEquals("Integrovaný záchranný systém České republiky", emergency.getName());
        assertEquals(View.VISIBLE, emergency.findViewById(R.id.emergencyLayout).getVisibility());
        TextView position = emergency.findViewById(R.id.txtEmergncyPosition);
        SignedIn.waitFor(() -> position.getText().toString().contains("50.08"));
        assertTrue(position.getText().toString().contains("50.08"));

        SignedIn.endEnterTransition(emergency);
        RecyclerView numbers = emergency.findViewById(R.id.recyclerView);
        SignedIn.waitFor(() -> numbers.getChildCount() == 1);
        numbers.getChildAt(0).findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(emergency).getNextStartedService();
        while (!CallService.class.getName().equals(call.getComponent().getClassName()))
            call = shadowOf(emergency).getNextStartedService();
        assertEquals("112", call.getStringExtra(ContactsContract.CommonDataKinds.Phone.DATA1));
    }
}
