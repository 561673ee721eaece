package cz.branelix.android.phonelix.activities.profile.setting;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 62: the SMS row is labelled; turning SMS on asks for READ_SMS; a refusal turns it off again and keeps it off. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

    @Test
    public void smsNeedsThePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        ChatSettingActivity activity = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
        SwitchCompat sms = activity.findViewById(R.id.switchAutoStatusChange);
        assertFalse(sms.isChecked());

        activity.findViewById(R.id.sendSMSlayout).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_SMS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(sms.isChecked());
        assertFalse(PhonelixAcountService.getUserSharePreference(app).getBoolean(ChatSettingActivity.SMS_ENABLE_KEY, true));
    }

    @Test
    public void theSmsRowIsLabelled() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "petra.svobodova@acme.example", "Heslo456");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.chatLayout).performClick();
        ArrayList<View> label = new ArrayList<>();
        SignedIn.next(settings, ChatSettingActivity.class).get().findViewById(R.id.sendSMSlayout)
                .findViewsWithText(label, "SMS", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, label.size());
    }
}
