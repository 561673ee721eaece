package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixSendPositionService;
import cz.branelix.android.phonelix.wp.WpServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.TreeSet;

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

    @Test
    public void theSendingDaysArePickedOnTheLabelledRows() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SignedIn.as(context, "petra.svobodova@acme.example", "Heslo456");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.positionLayout).performClick();
        ActivityController<PositionSettingActivity> screen = SignedIn.next(settings, PositionSettingActivity.class);
        PositionSettingActivity activity = screen.get();
        assertEquals("Share location", ((TextView) activity.findViewById(R.id.sharingPositionTitle)).getText().toString());
        ArrayList<View> timeTerm = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(timeTerm, "Send only at set times", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, timeTerm.size());

        activity.findViewById(R.id.sendtingTimeTermLayout).performClick();
        activity.findViewById(R.id.daysLayout).findViewWithTag("1").performClick();
        assertEquals("[2, 3, 4, 5, 6, 7]", new TreeSet<>(PhonelixSendPositionService.getSendindDays(
                PhonelixAcountService.getUserSharePreference(context))).toString());
        SignedIn.settle();
        screen.pause().stop().destroy();
    }
}
