package cz.branelix.android.phonelix.call;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.call.activity.CallActivity;
import cz.branelix.android.phonelix.call.fragments.call.CallFragment;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.main_fragment.dial.PhoneNumber;
import cz.branelix.android.phonelix.other.PhonelixEvents;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The call jobs on the Linphone stand-in, with the SIP line fetched from the REST stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    private Application context;
    private PhonelixLinphoneManager manager;
    private LinphoneCore core;
    private ServiceController<CallService> service;
    private ActivityController<CallActivity> screen;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        new WpServices(context, "jan.novak@acme.example", "Heslo123");
    }

    @After
    public void tearDown() {
        LinphoneCore.setRejectedPassword("9001001", null);
        BackgroundService.currentStatus = null;
        try {
            if (screen != null) screen.pause().stop().destroy();
        } finally { // a call left running would keep posting to the later tests' main looper
            if (service != null && CallService.getInstance() != null) service.destroy();
            if (manager != null) {
                manager.destroy();
            }
        }
    }

    /** The manager refuses the main thread, as BackgroundServicesInitTask builds it in the background. */
    private void start(SipAccount account) throws Exception {
        // a new process's: the screens earlier tests left open (never paused) listen for statuses no more
        org.robolectric.util.ReflectionHelpers.setStaticField(AppStatus.class, "comunicators", new java.util.ArrayList<>());
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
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
        for (int i = 0; i < 750 && !condition.call(); i++) {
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
        final SipAccount server = new WpServices(context).getSipAcount("9001001");
        LinphoneCore.setRejectedPassword("9001001", "stale");
        start(new SipAccount() {
            public String getPassword() { return "stale"; }
            public String getServer() { return server.getServer(); }
            public String getUsername() { return "9001001"; }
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
        start(new WpServices(context).getSipAcount("9001001"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PhonelixEvents.startCallOrThrow(activity, null, "900 100 2", false);
        Intent service = nextCallService();
        assertEquals("startCall", service.getAction());
        assertEquals("9001002", service.getStringExtra("data1"));

        try {
            PhonelixEvents.startCallOrThrow(activity, null, "9001001", false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        for (int i = 0; i < PhonelixLinphoneManager.MAX_CALL_COUNT; i++) {
            core.simulateIncomingCall("900100" + (2 + i));
        }
        try {
            PhonelixEvents.startCallOrThrow(activity, null, "9001002", false);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** J30 and J34: an incoming call reaches CallService and is accepted; one the caller gives up gives a missed-call notification. */
    @Test
    public void incomingCallIsAcceptedAndAnUnansweredOneIsMissed() throws Exception {
        start(new WpServices(context).getSipAcount("9001001"));
        final LinphoneCall first = core.simulateIncomingCall("9001002");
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
        waitFor(() -> CallService.getInstance() == null);

        final LinphoneCall second = core.simulateIncomingCall("9001003");
        started[0] = null;
        waitFor(() -> started[0] != null || (started[0] = nextCallService()) != null);
        Robolectric.buildService(CallService.class, started[0]).create().startCommand(0, 2);
        core.simulateRemoteHangUp(second);
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getNotification(0) != null;
            }
        });
    }

    /** An incoming call from the number, answered with the headset button on the call screen that CallService opens. */
    private LinphoneCall answered(String from) throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        final LinphoneCall call = core.simulateIncomingCall(from);
        final Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = nextCallService()) != null);
        service = Robolectric.buildService(CallService.class, started[0]).create().startCommand(0, 1);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), opened.getComponent().getClassName());
        screen = Robolectric.buildActivity(CallActivity.class, opened).setup();
        screen.get().onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        waitFor(() -> state(call) == LinphoneCall.State.StreamsRunning);
        return call;
    }

    private View fragmentView(int id) {
        return screen.get().getFragmentManager().findFragmentById(id).getView();
    }

    /** J31: mute, speaker, keypad tones and hold act on the call; hanging up closes the call screen. */
    @Test
    public void inCallControlsActOnTheCall() throws Exception {
        start(new WpServices(context).getSipAcount("9001001"));
        final LinphoneCall call = answered("9001002");
        CallActivity activity = screen.get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.callFragmnet) instanceof CallFragment);
        final View controls = fragmentView(R.id.callFragmnet);

        controls.findViewById(R.id.imgMute).performClick();
        controls.findViewById(R.id.imgRepro).performClick();
        activity.findViewById(R.id.keyboardLayout).findViewWithTag("5").performClick();
        activity.findViewById(R.id.keyboardLayout).findViewWithTag("#").performClick();
        assertTrue(core.isMicMuted());
        assertTrue(core.isSpeakerEnabled());
        assertEquals("5#", core.getSentDtmfs());
        assertEquals("5#", ((TextView) activity.findViewById(R.id.txtKeyboardPressHistory)).getText().toString());

        controls.findViewById(R.id.imgPause).performClick();
        waitFor(() -> ((TextView) controls.findViewById(R.id.txtInfo)).getText().toString().startsWith(activity.getString(R.string.paused)));
        assertEquals(LinphoneCall.State.Paused, state(call));

        controls.findViewById(R.id.imgHangUp).performClick();
        waitFor(() -> activity.isFinishing() && CallService.getInstance() == null);
        assertFalse(core.isMicMuted());
    }

    /** J31: the call notification's Hang up ends the call; the same broadcast from another app does not. */
    @Test
    public void theNotificationHangsUpButNoOtherAppCan() throws Exception {
        start(new WpServices(context).getSipAcount("9001001"));
        final LinphoneCall call = answered("9001002");
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(context.getPackageManager()).installPackage(other);

        context.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(CallService.FINISH));
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(LinphoneCall.State.StreamsRunning, state(call));

        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        waitFor(() -> CallService.getInstance() == null);
    }

    /** The list of calls' row at the position, once the list has laid out its last change (a tap before that is ignored). */
    private View row(android.support.v7.widget.RecyclerView rows, int position) throws Exception {
        waitFor(() -> rows.getChildCount() > position && rows.getChildViewHolder(rows.getChildAt(position)).getAdapterPosition() == position);
        return rows.getChildAt(position);
    }

    /** J31: a second call shows the list of calls; a tap makes the held one current, resuming it holds the other, one hung up leaves the single-call screen, where the other is hung up. */
    @Test
    public void aSecondCallIsSwitchedToAndHungUp() throws Exception {
        start(new WpServices(context).getSipAcount("9001001"));
        final LinphoneCall first = answered("9001002");
        final LinphoneCall second = core.simulateIncomingCall("9001003");
        final Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = nextCallService()) != null);
        service.withIntent(started[0]).startCommand(0, 2);
        CallActivity activity = screen.get();
        activity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        waitFor(() -> state(second) == LinphoneCall.State.StreamsRunning && state(first) == LinphoneCall.State.Paused);
        final View list = fragmentView(R.id.moreCallsFragmnet);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreCallsFragmnetLayout).getVisibility());

        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.callsRecyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        row(rows, 0).performClick();
        list.findViewById(R.id.imgPause).performClick();
        waitFor(() -> state(first) == LinphoneCall.State.StreamsRunning && state(second) == LinphoneCall.State.Paused);

        row(rows, 1).findViewById(R.id.imgHangUp).performClick();
        waitFor(() -> activity.findViewById(R.id.callFragmnetLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, CallService.getInstance().getCalls().size());
        assertEquals(LinphoneCall.State.StreamsRunning, state(first));

        fragmentView(R.id.callFragmnet).findViewById(R.id.imgHangUp).performClick();
        waitFor(() -> activity.isFinishing() && CallService.getInstance() == null);
    }

    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    /** The number dialled on the dial pad of the main screen that the intent opens; the other side answers. */
    private LinphoneCall dialled(Intent main, String number) throws Exception {
        View dial = dialPad(main);
        CheckBox prefix = dial.findViewById(R.id.chekBoxPredvolba);
        if (prefix.isChecked()) prefix.performClick();
        for (char digit : number.toCharArray()) dial.findViewById(KEYS[digit - '0']).performClick();
        dial.findViewById(R.id.imgHangUpCalls).performClick();
        Intent started = nextCallService();
        if (service == null) {
            service = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);
            Intent opened;
            do {
                opened = shadowOf(context).getNextStartedActivity();
            } while (!CallActivity.class.getName().equals(opened.getComponent().getClassName()));
            screen = Robolectric.buildActivity(CallActivity.class, opened).setup();
        } else {
            service.withIntent(started).startCommand(0, 1);
        }
        int placed = core.getCalls().length;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // CallService dials a second later
        assertEquals(placed + 1, core.getCalls().length);
        LinphoneCall call = core.getCalls()[placed];
        core.simulateRemoteAnswer(call);
        waitFor(() -> state(call) == LinphoneCall.State.StreamsRunning);
        return call;
    }

    /** The dial pad of the main screen that the intent opens. */
    private View dialPad(Intent main) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhoneNumber) return f.getView();
        }
        return null;
    }

    /** Jan's line up, his account on the phone, online, with the microphone allowed. */
    private void signedInOnline() throws Exception {
        start(new WpServices(context).getSipAcount("9001001"));
        PhonelixAcountService.addAccount(context, "jan.novak@acme.example",
                PhonelixEnryption.encryptPassword("jan.novak@acme.example", "Heslo123"));
        BackgroundService.currentStatus = OnlineStatus.ONLINE;
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** J15: a tel: link opens the dial pad with its number, which is called as it stands, with no prefix put before it. */
    @Test
    public void aTelLinkIsCalledAsItStands() throws Exception {
        signedInOnline();
        dialPad(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:+420608123456"))).findViewById(R.id.imgHangUpCalls).performClick();
        assertEquals("+420608123456", nextCallService().getStringExtra(android.provider.ContactsContract.CommonDataKinds.Phone.DATA1));
    }

    /** The call screen's Contacts button (of the single call or of the list of calls): the main screen it opens. */
    private Intent contactsFromTheCallScreen() {
        View shown = CallService.getInstance().getCalls().size() == 1 ? fragmentView(R.id.callFragmnet) : fragmentView(R.id.moreCallsFragmnet);
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        shown.findViewsWithText(buttons, context.getString(R.string.contact_book), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    /** J31: with two calls up, a third is dialled through the call screen's Contacts button; the two stay held and each is switched to and hung up. */
    @Test
    public void aThirdCallIsPlacedWhileTwoAreHeld() throws Exception {
        signedInOnline();
        LinphoneCall first = dialled(new Intent(context, MainActivity.class), "9004871");
        LinphoneCall second = dialled(contactsFromTheCallScreen(), "9004872");
        LinphoneCall third = dialled(contactsFromTheCallScreen(), "9004873");
        assertEquals(3, CallService.getInstance().getCalls().size());
        assertEquals(LinphoneCall.State.Paused, state(first));
        assertEquals(LinphoneCall.State.Paused, state(second));

        View list = fragmentView(R.id.moreCallsFragmnet);
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.callsRecyclerView);
        for (LinphoneCall held : new LinphoneCall[]{first, second}) {
            waitFor(() -> rows.getChildCount() == CallService.getInstance().getCalls().size());
            row(rows, 0).performClick();
            list.findViewById(R.id.imgPause).performClick();
            waitFor(() -> state(held) == LinphoneCall.State.StreamsRunning && state(third) == LinphoneCall.State.Paused);
            row(rows, 0).findViewById(R.id.imgHangUp).performClick();
            waitFor(() -> state(held) == LinphoneCall.State.CallReleased);
        }
        waitFor(() -> screen.get().findViewById(R.id.callFragmnetLayout).getVisibility() == View.VISIBLE);
        fragmentView(R.id.callFragmnet).findViewById(R.id.imgHangUp).performClick();
        waitFor(() -> screen.get().isFinishing() && CallService.getInstance() == null);
    }

    /** J32: on mobile data one's own video waits for the warning to be confirmed, then the video screen shows. */
    @Test
    public void ownVideoOnMobileDataFollowsTheWarning() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        start(new WpServices(context).getSipAcount("9001001"));
        final LinphoneCall call = answered("9001002");
        CallActivity activity = screen.get();

        fragmentView(R.id.callFragmnet).findViewById(R.id.imgVideo).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(call.getCurrentParams().getVideoEnabled());

        ((android.support.v7.app.AlertDialog) warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isVideoViewVisible() && call.getCurrentParams().getVideoEnabled());
    }

    /** J32: video is only for internal 7-digit numbers. */
    @Test
    public void videoIsRefusedToOtherNumbers() throws Exception {
        start(new WpServices(context).getSipAcount("9001001"));
        final LinphoneCall call = answered("+420608123456");

        fragmentView(R.id.callFragmnet).findViewById(R.id.imgVideo).performClick();
        assertEquals(context.getString(R.string.cant_video_call_on_this_number), ShadowToast.getTextOfLatestToast());
        assertFalse(call.getCurrentParams().getVideoEnabled());
    }

    /** J32: the other side's video request asks the user; accepting turns video on and shows the video screen. */
    @Test
    public void theOtherSidesVideoRequestIsAccepted() throws Exception {
        start(new WpServices(context).getSipAcount("9001001"));
        final LinphoneCall call = answered("9001002");
        CallActivity activity = screen.get();

        core.simulateRemoteVideo(call, true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(call.getCurrentParams().getVideoEnabled());

        request.findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> activity.isVideoViewVisible() && call.getCurrentParams().getVideoEnabled());
        assertFalse(request.isShowing());
    }

    /** J33: a call on the line whose security from the server is ZRTP shows its code on the call screen and asks to verify it; confirming marks the code verified. */
    @Test
    public void zrtpCodeIsShownAndVerified() throws Exception {
        manager = SignedIn.sipLine(context, "9001001");
        core = manager.getLinphoneCore();
        final LinphoneCall call = answered("9001002");
        View screenView = fragmentView(R.id.callFragmnet);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String code = call.getAuthenticationToken();
        assertEquals(View.VISIBLE, screenView.findViewById(R.id.securityIndicatioLayout).getVisibility());
        assertEquals(code, ((TextView) screenView.findViewById(R.id.txtZrtpKey)).getText().toString());
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) verify.findViewById(R.id.txtZrtpKey)).getText().toString().contains(code));

        verify.findViewById(R.id.acceptBtn).performClick();
        assertTrue(call.isAuthenticationTokenVerified());
        assertFalse(verify.isShowing());
    }
}
