package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.Application;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 58: the call settings as SettingActivity opens them, on the backend stand-in and the Linphone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallsSettingsActivtyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PhonelixLinphoneManager manager;
    private WpServices server;
    private ActivityController<CallsSettingsActivty> screen;

    @After
    public void tearDown() throws Exception {
        SignedIn.settle();
        screen.pause().stop().destroy();
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
    }

    private CallsSettingsActivty open(String number) throws Exception {
        manager = SignedIn.sipLine(app, number);
        server = new WpServices(app);
        screen = SignedIn.callSettings();
        return screen.get();
    }

    @Test
    public void hidingTheNumberAndRecordingGoToTheServer() throws Exception {
        SignedIn.as(app, "tomas+work@acme.example", "Heslo789");
        CallsSettingsActivty activity = open("9001003");
        SwitchCompat hide = activity.findViewById(R.id.switchShowNumber);
        SwitchCompat record = activity.findViewById(R.id.recordSwitch);
        SignedIn.waitFor(() -> hide.isEnabled() && record.isEnabled());
        assertTrue(hide.isChecked());
        assertFalse(record.isChecked());

        activity.findViewById(R.id.shownumberLayout).performClick();
        SignedIn.waitFor(() -> !server.getClipNumber("9001003").isEmpty());
        assertEquals("+420234567003", server.getClipNumber("9001003"));
        activity.findViewById(R.id.shownumberLayout).performClick();
        SignedIn.waitFor(() -> server.getClipNumber("9001003").isEmpty());
        assertEquals("", server.getClipNumber("9001003"));

        activity.findViewById(R.id.recordCallsLayout).performClick();
        SignedIn.waitFor(() -> server.getRecordingData("9001003").isRecordingActive());
        assertTrue(server.getRecordingData("9001003").isRecordingActive());
        activity.findViewById(R.id.recordCallsLayout).performClick();
        SignedIn.waitFor(() -> !server.getRecordingData("9001003").isRecordingActive());
        assertFalse(server.getRecordingData("9001003").isRecordingActive());
    }

    @Test
    public void echoMicGainAndPortGoToTheEngine() throws Exception {
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        PhonelixAcountService.getUserSharePreference(app).edit()
                .putBoolean(CallsSettingsActivty.ECHO_CANCELATION_KEY, false).commit();
        CallsSettingsActivty activity = open("9001001");
        LinphoneCore core = manager.getLinphoneCore();
        assertFalse(core.isEchoCancellationEnabled());

        activity.findViewById(R.id.echoCancetionLayout).performClick();
        assertTrue(core.isEchoCancellationEnabled());

        activity.findViewById(R.id.switchMicGainOff).performClick();
        SeekBar gain = activity.findViewById(R.id.seekBarMicGain);
        assertTrue(gain.isEnabled());
        gain.setProgress(gain.getMax() / 2 + 5);
        shadowOf(gain).getOnSeekBarChangeListener().onStopTrackingTouch(gain);

        LinphoneProxyConfig line = core.getDefaultProxyConfig();
        assertEquals("sip:9001001@sip.voip-service.example:6886", line.getIdentity());
        activity.findViewById(R.id.switchPortLayout).performClick();
        SignedIn.waitFor(() -> core.getSignalingTransportPorts().tls == -1 && line.isRegistered());
        assertEquals("sip:9001001@sip.voip-service.example;transport=tls", line.getIdentity());
        assertTrue(line.isRegistered());

        manager.destroy();
        manager = SignedIn.sipLine(app, "9001001");
        assertEquals(5f, manager.getLinphoneCore().getMicrophoneGain(), 0);
        assertEquals(-1, manager.getLinphoneCore().getSignalingTransportPorts().udp);
    }

    @Test
    public void servicesTheCompanyLacksAreShownOff() throws Exception {
        SignedIn.as(app, "eva.mala@beta.example", "Heslo000");
        CallsSettingsActivty activity = open("9002001");
        TextView numberError = activity.findViewById(R.id.txtShowNumberError);
        TextView recordInformation = activity.findViewById(R.id.txtRecordInformation);
        SignedIn.waitFor(() -> activity.getString(R.string.inactive).equals(numberError.getText().toString())
                && activity.getString(R.string.recording_is_unavailable).equals(recordInformation.getText().toString()));

        assertEquals(activity.getString(R.string.inactive), numberError.getText().toString());
        assertFalse(activity.findViewById(R.id.switchShowNumber).isEnabled());
        assertEquals(activity.getString(R.string.recording_is_unavailable), recordInformation.getText().toString());
        assertFalse(activity.findViewById(R.id.recordSwitch).isEnabled());
    }
}
