package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.Application;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.sip.SecurityProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 59: the call security chosen on the screen goes to the server and to the SIP engine. */
@RunWith(RobolectricTestRunner.class)
public class CallSecurityActivtyTest {

    private ActivityController<CallSecurityActivty> screen;

    @After
    public void tearDown() throws Exception {
        SignedIn.settle();
        screen.pause().stop().destroy();
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
    }

    @Test
    public void chosenSecurityGoesToTheServerAndTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "tomas+work@acme.example", "Heslo789");
        CallSecurityActivty.selectedSecurityProtocol = null;
        CallSecurityActivty.avaibleListProtocols = null;
        LinphoneCore core = SignedIn.sipLine(app, "9001003").getLinphoneCore();
        WpServices server = new WpServices(app);
        ActivityController<CallsSettingsActivty> calls = SignedIn.callSettings();
        calls.get().findViewById(R.id.securityLayout).performClick();
        screen = SignedIn.next(calls, CallSecurityActivty.class);
        CallSecurityActivty activity = screen.get();
        SignedIn.waitFor(() -> activity.findViewById(R.id.txtSecurityError).getVisibility() == View.GONE);
        SwitchCompat security = activity.findViewById(R.id.enableSecuritySwitch);
        assertFalse(security.isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switchSRTP)).isChecked());

        activity.findViewById(R.id.securityLayout).performClick();
        SignedIn.waitFor(() -> core.getMediaEncryption() == LinphoneCore.MediaEncryption.SRTP);
        assertEquals(LinphoneCore.MediaEncryption.SRTP, core.getMediaEncryption());
        assertEquals(SecurityProtocol.SDES_OPTIMISTIC, server.getSipSecurity("9001003"));

        SignedIn.waitFor(() -> activity.findViewById(R.id.switchZRTP).isEnabled());
        activity.findViewById(R.id.zrtpSecurityLayout).performClick();
        SignedIn.waitFor(() -> core.getMediaEncryption() == LinphoneCore.MediaEncryption.ZRTP);
        assertEquals(SecurityProtocol.ZRTP_OPTIMISTIC, server.getSipSecurity("9001003"));
        SignedIn.waitFor(() -> !((SwitchCompat) activity.findViewById(R.id.switchSRTP)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switchSRTP)).isChecked());

        activity.findViewById(R.id.securityLayout).performClick();
        SignedIn.waitFor(() -> core.getMediaEncryption() == LinphoneCore.MediaEncryption.None);
        assertEquals(SecurityProtocol.INSECURE, server.getSipSecurity("9001003"));
        assertFalse(security.isChecked());
    }
}
