package cz.branelix.android.phonelix.background;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.location.UserLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J55: one's position sent in the background, against the running backend stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class PhonelixSendPositionServiceTest {
    private static final String JAN = "jan.novak@acme.example";
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        new WpServices(context, JAN, "Heslo123");
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit().putString(PhonelixAcountService.USER, JAN).commit();
        PhonelixAcountService.addAccount(context, JAN, PhonelixEnryption.encryptPassword(JAN, "Heslo123"));
        SignedIn.openDatabase(context);
        SignedIn.locationAllowed(context);
        PhonelixSendPositionService.setSendingPosition(context, true);
    }

    @Test
    public void positionsWaitWhileOfflineAndGoWhenOnline() throws Exception {
        long start = System.currentTimeMillis();
        PhonelixAcountService.getUserSharePreference(context).edit().putBoolean("offlineSendingKey", true).commit();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        runAt(50.1, 14.5);
        assertEquals(0, sentSince(start).size());

        shadowOf(cm).setActiveNetworkInfo(network);
        runAt(50.2, 14.6);
        List<? extends UserLocation> sent = sentSince(start);
        assertEquals(2, sent.size());
        assertEquals(50.1, sent.get(0).getLocation().getLatitude(), 1e-9);
        assertEquals(50.2, sent.get(1).getLocation().getLatitude(), 1e-9);
        runAt(50.3, 14.7); // the waiting one went: only the new one goes
        assertEquals(3, sentSince(start).size());
    }

    @Test
    public void sendsOnlyWithinTheSetDaysAndHours() {
        SharedPreferences preferences = PhonelixAcountService.getUserSharePreference(context);
        preferences.edit().putBoolean("isTimeTermSendingEnableKey", true)
                .putInt("startSendingTime", 22 * 60).putInt("endSendingTime", 6 * 60).commit();
        PhonelixSendPositionService.saveSendingDays(preferences, new ArrayList<>(Arrays.asList(Calendar.FRIDAY)));

        assertTrue(PhonelixSendPositionService.isSendingTime(preferences, time(Calendar.FRIDAY, 23)));
        assertTrue(PhonelixSendPositionService.isSendingTime(preferences, time(Calendar.SATURDAY, 5)));
        assertFalse(PhonelixSendPositionService.isSendingTime(preferences, time(Calendar.SATURDAY, 23)));
        assertFalse(PhonelixSendPositionService.isSendingTime(preferences, time(Calendar.FRIDAY, 12)));
    }

    private void runAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Intent intent = new Intent(context, PhonelixSendPositionService.class);
        Robolectric.buildIntentService(PhonelixSendPositionService.class, intent).create().get().onHandleIntent(intent);
    }

    private List<? extends UserLocation> sentSince(long start) throws Exception {
        return new WpServices(context).findLocationHistory(new Date(start), new Date());
    }

    private static Calendar time(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar;
    }
}
