package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.Application;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 60: the transport protocol chosen is kept, shown on the call settings and given to the SIP line. */
@RunWith(RobolectricTestRunner.class)
public class CallTransportProtocolSettingTest {

    private ActivityController<CallsSettingsActivty> calls;

    @After
    public void tearDown() throws Exception {
        SignedIn.settle();
        calls.pause().stop().destroy();
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
    }

    @Test
    public void chosenProtocolIsKeptAndGivenToTheLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        LinphoneProxyConfig line = SignedIn.sipLine(app, "9001001").getLinphoneCore().getDefaultProxyConfig();
        calls = SignedIn.callSettings();
        calls.get().findViewById(R.id.transportProtocolLayout).performClick();
        ActivityController<CallTransportProtocolSetting> screen = SignedIn.next(calls, CallTransportProtocolSetting.class);
        assertTrue(((SwitchCompat) screen.get().findViewById(R.id.switchTls)).isChecked());

        screen.get().findViewById(R.id.tcpLayout).performClick();
        SignedIn.waitFor(() -> line.getIdentity().endsWith(";transport=tcp") && line.isRegistered());
        assertEquals("sip:9001001@sip.voip-service.example:6886;transport=tcp", line.getIdentity());
        assertTrue(line.isRegistered());
        assertEquals("TCP", PhonelixAcountService.getUserSharePreference(app)
                .getString(CallTransportProtocolSetting.TRANSPORT_PROTOCOL, null));

        screen.pause().stop().destroy();
        calls.restart().resume();
        assertEquals("TCP", ((TextView) calls.get().findViewById(R.id.txtTransportProtocolSubTitle)).getText().toString());
    }
}
