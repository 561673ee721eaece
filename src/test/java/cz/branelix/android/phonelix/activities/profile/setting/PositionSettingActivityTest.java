package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.wp.WpServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J64: the position settings screen sets sharing on the server and keeps the interval (backend stand-in running). */
@RunWith(RobolectricTestRunner.class)
public class PositionSettingActivityTest {

    @Test
    public void sharingGoesToTheServerAndTheIntervalIsKept() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        WpServices wpServices = new WpServices(context, "petra.svobodova@acme.example", "Heslo456");
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, "petra.svobodova@acme.example").commit();
        BackgroundService.currentStatus = OnlineStatus.ONLINE; // the app has signed in

        PositionSettingActivity activity = Robolectric.setupActivity(PositionSettingActivity.class);
        SwitchCompat share = activity.findViewById(R.id.switchSharingPosition);
        View shareError = activity.findViewById(R.id.txtSharingPositionError);
        for (int i = 0; i < 200 && shareError.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(share.isChecked());

        activity.findViewById(R.id.sharePositionLayout).performClick();
        for (int i = 0; i < 200 && wpServices.isLocationShared(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(false, wpServices.isLocationShared());
        wpServices.setLocationShared(true);

        android.widget.Spinner interval = activity.findViewById(R.id.interavalSpinner);
        interval.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(60, PhonelixAcountService.getUserSharePreference(context).getInt("intervalSendingKey", 0));
    }
}
