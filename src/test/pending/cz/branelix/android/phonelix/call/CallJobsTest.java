package cz.branelix.android.phonelix.call;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cz.branelix.android.phonelix.PhonelixAplication;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixEvents;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.sip.PhonelixSipAccount;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.sip.SecurityProtocol;
import cz.branelix.phonelix.sip.SipAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call jobs on the Linphone stand-in, with the SIP line fetched from the REST stand-in (stubs/start.sh). A plain
 * Application (no BackgroundService start); the app context it sets is set here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallJobsTest {

    private Application context;
    private PhonelixLinphoneManager manager;
    private LinphoneCore core;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Log.context = context;
        PhonelixAplication.appContext = context;
        new WpServices(context, "jan.novak@acme.example", "Heslo123");
    }

    @After
    public void tearDown() {
        LinphoneCore.setRejectedPassword("1001", null);
        if (manager != null) {
            manager.destroy();
        }
    }

    /** The manager refuses the main thread, as BackgroundServicesInitTask builds it in the background. */
    private void start(SipAccount account) throws Exception {
        manager = Executors.newSingleThreadExecutor().submit(new Callable<PhonelixLinphoneManager>() {
            @Override
            public PhonelixLinphoneManager call() throws Exception {
                return PhonelixLinphoneManager.getInstance(context);
            }
        }).get();
        PhonelixSipAccount line = new PhonelixSipAccount(account);
        line.setDefault(true);
        manager.postInit(line.getDomain(), Collections.singletonList(line), SecurityProtocol.INSECURE);
        core = manager.getLinphoneCore();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The next started CallService (AppStatus restarts BackgroundService on registration changes too). */
    private Intent nextCallService() {
        Intent i;
        do {
            i = shadowOf(context).getNextStartedService();
        } while (i != null && !CallService.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    private LinphoneCall.State state(LinphoneCall call) {
        return call.getState();
    }

    /** J35: a line refused with 401 is fetched again from the server once and registers with the new password. */
    @Test
    public void refusedLineIsFetchedAgainAndRegisters() throws Exception {
        final SipAccount server = new WpServices(context).getSipAcount("1001");
        LinphoneCore.setRejectedPassword("1001", "stale");
        start(new SipAccount() {
            public String getPassword() { return "stale"; }
            public String getServer() { return server.getServer(); }
            public String getUsername() { return "1001"; }
        });

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                LinphoneProxyConfig[] proxies = core.getProxyConfigList();
                return proxies.length == 1 && proxies[0].getState() == LinphoneCore.RegistrationState.RegistrationOk;
            }
        });
    }

    /** J29: a call starts CallService with the number; one's own number and a fifth line are refused. */
    @Test
    public void outgoingCallStartsTheServiceUnlessRefused() throws Exception {
        start(new WpServices(context).getSipAcount("1001"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PhonelixEvents.startCallOrThrow(activity, null, "100 2", false);
        Intent service = nextCallService();
        assertEquals("startCall", service.getAction());
        assertEquals("1002", service.getStringExtra("data1"));

        try {
            PhonelixEvents.startCallOrThrow(activity, null, "1001", false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        for (int i = 0; i < PhonelixLinphoneManager.MAX_CALL_COUNT; i++) {
            core.simulateIncomingCall("100" + (2 + i));
        }
        try {
            PhonelixEvents.startCallOrThrow(activity, null, "1002", false);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** J30 and J34: an incoming call reaches CallService and is accepted; one the caller gives up gives a missed-call notification. */
    @Test
    public void incomingCallIsAcceptedAndAnUnansweredOneIsMissed() throws Exception {
        start(new WpServices(context).getSipAcount("1001"));
        final LinphoneCall first = core.simulateIncomingCall("1002");
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return started[0] != null || (started[0] = nextCallService()) != null;
            }
        });
        Intent incoming = started[0];
        assertEquals("incomingCall", incoming.getAction());
        final CallService service = Robolectric.buildService(CallService.class, incoming).create().startCommand(0, 1).get();

        service.acceptCall(service.getCurrentCall());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(first) == LinphoneCall.State.StreamsRunning;
            }
        });
        manager.hangUpAllCalls();

        final LinphoneCall second = core.simulateIncomingCall("1003");
        Robolectric.buildService(CallService.class, incoming).create().startCommand(0, 2);
        core.simulateRemoteHangUp(second);
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getNotification(0) != null;
            }
        });
    }
}
