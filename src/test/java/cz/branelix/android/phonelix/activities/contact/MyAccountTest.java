package cz.branelix.android.phonelix.activities.contact;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.my_acount.ChangePasswordActivity;
import cz.branelix.android.phonelix.activities.contact.my_acount.TarifActivity;
import cz.branelix.android.phonelix.activities.contact.my_acount.call_stats.CallStatsActivity;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.main_fragment.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 65: "My account" from the profile opens the contact detail on its account page, whose rows open the tariff,
 * the call statistics and the password change. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    @Test
    public void accountPageRowsOpenTheirScreens() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startActivity(ActivityType.MY_ACCOUNT_ACTIVTY, null, null);
        Intent myAccount = shadowOf(main).getNextStartedActivity();
        ContactDetailActivty detail = Robolectric.buildActivity(ContactDetailActivty.class, myAccount).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.contactDetailPagerView)).getCurrentItem());

        int[] rows = {R.id.tarifLayout, R.id.callStatsLayout, R.id.changePasswordLayout};
        Class<?>[] screens = {TarifActivity.class, CallStatsActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            detail.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
