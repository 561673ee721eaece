package cz.branelix.android.phonelix.activities.profile.setting.codec;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.activities.profile.setting.CallsSettingsActivty;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.linphone.core.PayloadType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 61: the engine's codecs are listed and, after the warning, turned off on the engine. */
@RunWith(RobolectricTestRunner.class)
public class CodecsSettingActivityTest {

    private ActivityController<CodecsSettingActivity> screen;

    @After
    public void tearDown() throws Exception {
        SignedIn.settle();
        screen.pause().stop().destroy();
        if (PhonelixLinphoneManager.getInstance() != null) PhonelixLinphoneManager.getInstance().destroy();
    }

    private View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void codecIsTurnedOffAfterTheWarning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        LinphoneCore core = SignedIn.sipLine(app, "9001001").getLinphoneCore();
        ActivityController<CallsSettingsActivty> calls = SignedIn.callSettings();
        calls.get().findViewById(R.id.codecsSettingLayout).performClick();
        screen = SignedIn.next(calls, CodecsSettingActivity.class);
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        PayloadType opus = core.getAudioCodecs()[0];
        assertEquals(opus.getMime(), ((TextView) row(list, 3).findViewById(R.id.txtCodecName)).getText().toString());
        assertFalse(row(list, 3).findViewById(R.id.enableCodecCheckBox).isEnabled());

        row(list, 1).findViewById(R.id.editingAccesLayout).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.codec_editting_warring_dialog),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.dismiss();

        assertTrue(row(list, 3).findViewById(R.id.enableCodecCheckBox).isEnabled());
        row(list, 3).performClick();
        assertFalse(core.isPayloadTypeEnabled(opus));
    }
}
