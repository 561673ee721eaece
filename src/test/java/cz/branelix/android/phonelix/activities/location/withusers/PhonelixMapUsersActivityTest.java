package cz.branelix.android.phonelix.activities.location.withusers;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;

import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixSendPositionService;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.wp.WpServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J54: friends' shared positions from the server, and one's own sending switched on from the map's dialog. */
@RunWith(RobolectricTestRunner.class)
public class PhonelixMapUsersActivityTest {

    @Test
    public void showsFriendsPositionsAndTurnsOnOnesOwnSending() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        new WpServices(context, "jan.novak@acme.example", "Heslo123");
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, "jan.novak@acme.example").commit();
        shadowOf(SignedIn.locationAllowed(context)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        PhonelixMapUsersActivity activity = Robolectric.buildActivity(PhonelixMapUsersActivity.class).setup().visible().get();
        for (int i = 0; i < 200 && !activity.firstLoadComplete(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ArrayList<PhonelixUser> friends = activity.getData();
        assertEquals(1, friends.size());
        assertEquals("eva.mala@beta.example", friends.get(0).getEmail());
        assertEquals(49.192, friends.get(0).getPhonelixUserLocation().getMapLocation().latitude, 1e-9);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !PhonelixSendPositionService.getSendingLocalAcces(context); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(PhonelixSendPositionService.getSendingLocalAcces(context));
        assertTrue(new WpServices(context).isLocationTracked());
    }
}
