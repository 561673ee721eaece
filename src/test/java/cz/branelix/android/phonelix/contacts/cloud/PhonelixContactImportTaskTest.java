package cz.branelix.android.phonelix.contacts.cloud;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.FriendManagerActivty;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.profile.PhonelixVcardManager;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRoster;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpAdapter;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.TreeMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 27: the sign-in's sync puts the company users and friends (with their vCard avatars) into the app's contacts,
 * shows received requests; the backend has made them roster subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class PhonelixContactImportTaskTest {

    private static final String JAN = "jan.novak@acme.example";
    private static final String TOMAS = "tomas+work@acme.example";
    private static final String PETRA = "petra.svobodova@acme.example";
    private static final String EVA = "eva.mala@beta.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() throws Exception {
        PhonelixAcountService.resetAplication(app);
        PhonelixAcountService.deleteAccount(app);
        BackgroundService.mEmail = null;
        BackgroundService.mPassword = null;
        for (int i = 0; i < 60 && PhonelixChatManager.isOnline(); i++) Thread.sleep(50);
    }

    private void start(String email, String password) throws Exception {
        signOut();
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        // a new process's: the screens earlier tests left open (never paused) listen for statuses no more
        ((java.util.List<?>) ReflectionHelpers.getStaticField(UserStatusChange.class, "listeners")).clear();
        app.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, email).commit();
        PhonelixAcountService.addAccount(app, email, PhonelixEnryption.encryptPassword(email, password));
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        SignedIn.waitFor(PhonelixChatManager::isOnline);
    }

    private Map<String, String> contactTypes() {
        Map<String, String> types = new TreeMap<>();
        Cursor c = new PhonelixContactsManager(app).getCloudContacs();
        while (c.moveToNext()) {
            String photo = c.getString(c.getColumnIndex("photo_id"));
            types.put(c.getString(c.getColumnIndex("display_name")), c.getString(c.getColumnIndex("_contact_type"))
                    + (photo != null && new File(photo).length() > 0 ? "+photo" : ""));
        }
        c.close();
        return types;
    }

    @Test
    public void signInSyncsCompanyUsersFriendsAndRequests() throws Exception {
        new WpAdapter(TOMAS, "Heslo789");
        new WpServices(app).sendFriendRequest(JAN);
        WpAdapter.nullToken();
        try {
            start("eva.mala@beta.example", "Heslo000");
            Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            avatar.eraseColor(Color.RED);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            new PhonelixVcardManager(app).setAvatar(jpeg.toByteArray());
            signOut();

            start(JAN, "Heslo123");
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            SignedIn.waitFor(() -> shadowOf(notifications).getNotification(1) != null);

            assertEquals(OnlineStatus.ONLINE, BackgroundService.currentStatus);
            assertNotNull(shadowOf(notifications).getNotification(1));
            assertEquals("{Eva Malá=FRIEND+photo, Petra Svobodová=COMPANY_CONTACT, Tomáš Dvořák=COMPANY_CONTACT}", contactTypes().toString());
            assertTrue(PhonelixRoster.isAsFriend("petra.svobodova@acme.example") && PhonelixRoster.isAsFriend("eva.mala@beta.example"));
        } finally {
            new WpAdapter(TOMAS, "Heslo789");
            new WpServices(app).takeBackFriendRequest(JAN);
            WpAdapter.nullToken();
        }
    }

    /** Job 27: requests accepted in the screen that their notification opens no longer count, and the notification goes. */
    @Test
    public void requestsAcceptedFromTheNotificationLeaveNoneWaiting() throws Exception {
        String[][] senders = {{TOMAS, "Heslo789"}, {PETRA, "Heslo456"}};
        for (String[] sender : senders) {
            new WpAdapter(sender[0], sender[1]);
            new WpServices(app).sendFriendRequest(JAN);
        }
        WpAdapter.nullToken();
        try {
            start(JAN, "Heslo123");
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            SignedIn.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
            Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
            FriendManagerActivty screen = Robolectric.buildActivity(FriendManagerActivty.class, open).setup().get();
            ListView list = screen.findViewById(R.id.contactList);
            SignedIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            for (int row = 0; row < 2; row++) {
                View accept = list.getAdapter().getView(row, null, list).findViewById(R.id.imgPlus);
                SignedIn.waitFor(accept::hasOnClickListeners);
                accept.performClick();
            }

            SignedIn.waitFor(() -> shadowOf(notifications).getNotification(1) == null);
            assertNull(shadowOf(notifications).getNotification(1));
            assertEquals(0, new PhonelixNotificationManager(app).getFriendRequestCount());
        } finally {
            SignedIn.settle(); // the syncs that the answers started
            signOut(); // before the friendships end, which the app would hear of
            new WpAdapter(JAN, "Heslo123");
            WpServices jan = new WpServices(app);
            for (Friendship friendship : jan.getFriends()) {
                if (!friendship.getFriend().equals(EVA)) jan.removeFriend(friendship.getFriend());
            }
            for (FriendRequest request : jan.getReceivedFriendRequests()) jan.declineFriendRequest(request.getOriginator());
            WpAdapter.nullToken();
        }
    }
}
