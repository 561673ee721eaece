package cz.branelix.android.phonelix.background;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the background service signs in, registers the SIP numbers and reports the connection; a failure is retried.
 * Job 11: the status shows in a lasting notification when the user has set it on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String start(String password) throws InterruptedException {
        // singletons and the chat session of earlier tests must be gone first
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        BackgroundService.currentStatus = null;
        for (int i = 0; i < 60 && PhonelixChatManager.isOnline(); i++) {
            Thread.sleep(50);
        }
        String email = "jan.novak@acme.example";
        app.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, email).commit();
        PhonelixAcountService.addAccount(app, email, PhonelixEnryption.encryptPassword(email, password));
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        for (int i = 0; i < 600 && BackgroundService.currentStatus != OnlineStatus.ONLINE
                && BackgroundService.currentStatus != OnlineStatus.OFLINE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return BackgroundService.currentStatus + " " + BackgroundService.serverResult;
    }

    @After
    public void signOut() {
        PhonelixAcountService.resetAplication(app);
        BackgroundService.mEmail = null;
        BackgroundService.mPassword = null;
        for (int i = 0; i < 60 && PhonelixChatManager.isOnline(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    @Test
    public void signsInRegistersTheNumbersAndGoesOnline() throws Exception {
        assertEquals(OnlineStatus.ONLINE + " ", start("Heslo123"));
        assertEquals("9001001", PhonelixLinphoneManager.getInstance().getCurrentSipNumber());
    }

    @Test
    public void aFailedSignInGoesOfflineAndRetries() throws Exception {
        assertEquals(OnlineStatus.OFLINE + " " + app.getString(R.string.wrong_password_or_email), start("Wrong123"));
        for (int i = 0; i < 40 && BackgroundService.getInstance() != null; i++) {
            Thread.sleep(50);
        }
        assertNull(BackgroundService.getInstance());
    }

    @Test
    public void theStatusShowsInTheNotificationWhenSetOn() throws Exception {
        app.getSharedPreferences("jan.novak@acme.example", Context.MODE_PRIVATE).edit()
                .putBoolean("app_status_notification", true).commit();
        start("Heslo123");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = null;
        // the status comes from the chat thread, so the notification follows it a little later
        for (int i = 0; i < 40 && !app.getString(R.string.connected).equals(text); i++) {
            Thread.sleep(50);
            text = String.valueOf(shadowOf(shadowOf(notifications)
                    .getNotification(PhonelixNotificationManager.FOREGROUND_SERVICE)).getContentText());
        }
        assertEquals(app.getString(R.string.connected), text);
    }
}
