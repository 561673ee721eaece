package cz.branelix.android.phonelix.background;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the background service comes back after a boot, only with an account. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundBroadCastReceiverTest {

    @Test
    public void bootStartsTheBackgroundServiceWhenAnAccountExists() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(BackgroundBroadCastReceiver.BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        PhonelixAcountService.addAccount(app, "jan.novak@acme.example", "x");
        app.sendBroadcast(new Intent(BackgroundBroadCastReceiver.BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
