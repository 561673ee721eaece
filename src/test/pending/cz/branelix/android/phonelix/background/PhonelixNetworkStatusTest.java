package cz.branelix.android.phonelix.background;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cz.branelix.android.phonelix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: losing the network reports offline; getting it back restarts the background connection. */
@RunWith(RobolectricTestRunner.class)
public class PhonelixNetworkStatusTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private String status = "";

    private void network(boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        PhonelixNetworkStatus.createPhonelixNetworkStatus(app).onReceive(app, new Intent(PhonelixNetworkStatus.CONNECTION_CHANGE));
    }

    @Test
    public void offlineIsReportedAndReconnectRestartsTheService() {
        PhonelixAcountService.addAccount(app, "jan.novak@acme.example", "x");
        AppStatus.addListener(new BackgroundComunicator() {
            @Override
            public void onStatusChange(OnlineStatus onlineStatus, String serverResult) {
                status = onlineStatus + ": " + serverResult;
            }
        });
        shadowOf(app).clearStartedServices();

        network(false);
        assertEquals(OnlineStatus.OFLINE + ": " + app.getString(R.string.internet_is_unavaible), status);

        network(true);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(BackgroundService.FORCE_INIT, false));
    }
}
