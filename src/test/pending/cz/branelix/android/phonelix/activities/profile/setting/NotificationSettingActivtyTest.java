package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 57: the rows switch vibration off and the persistent status notification on, and keep the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationSettingActivtyTest {

    @Test
    public void rowsKeepTheirChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        NotificationSettingActivty activity = Robolectric.buildActivity(NotificationSettingActivty.class).setup().get();

        activity.findViewById(R.id.vibrateLayout).performClick();
        activity.findViewById(R.id.appStatusNotificationLayout).performClick();

        SharedPreferences preferences = PhonelixAcountService.getUserSharePreference(app);
        assertFalse(preferences.getBoolean(NotificationSettingActivty.VIBRATE_KEY, true));
        assertTrue(preferences.getBoolean(NotificationSettingActivty.APP_STATUS_NOTIFICATION_KEY, false));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }
}
