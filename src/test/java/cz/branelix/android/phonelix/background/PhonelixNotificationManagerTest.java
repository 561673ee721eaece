package cz.branelix.android.phonelix.background;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cz.branelix.android.phonelix.database.PhonelixDatabase;

import cz.branelix.android.phonelix.other.security.PhonelixEnryption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a missed call counts on the launcher's badge. */
@RunWith(RobolectricTestRunner.class)
public class PhonelixNotificationManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ResolveInfo component(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Launcher";
        return info;
    }

    @After
    public void signOut() {
        PhonelixAcountService.resetAplication(app);
    }

    @Test
    public void aMissedCallSetsTheBadge() throws Exception {
        // the database singleton may still hold the context of an earlier test's application
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        String email = "jan.novak@acme.example";
        app.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, email).commit();
        PhonelixAcountService.addAccount(app, email, PhonelixEnryption.encryptPassword(email, "Heslo123"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), component("com.android.launcher"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), component("com.android.launcher"));

        new PhonelixNotificationManager(app).addMissedCallNotification(new Intent()
                .putExtra(PhonelixNotificationManager.NAME, "Petra").putExtra(PhonelixNotificationManager.NOTIFICATION_ID, "9001002"));
        Intent badge = null;
        for (int i = 0; i < 40 && badge == null; i++) {
            Thread.sleep(50);
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.hasExtra("badge_count")) badge = sent;
            }
        }
        assertEquals(1, badge.getIntExtra("badge_count", 0));
    }
}
