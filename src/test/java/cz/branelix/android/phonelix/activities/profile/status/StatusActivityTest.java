package cz.branelix.android.phonelix.activities.profile.status;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 53: the chat status is chosen from the list while online; "Offline" is shown and handed back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    private StatusActivity start() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        return Robolectric.buildActivity(StatusActivity.class).setup().get();
    }

    @Test
    public void goingOfflineIsShownAndKept() throws Exception {
        StatusActivity activity = start();
        activity.findViewById(R.id.changeChatStatusLayout).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SetOnlineStatusDialog");
        ListView list = dialog.getDialog().findViewById(R.id.listView);
        list.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getResources().getStringArray(R.array.chat_status)[3],
                ((TextView) activity.findViewById(R.id.txtChatStatus)).getText().toString());
        activity.supportFinishAfterTransition();
        assertEquals(PhonelixChatStatusTypes.OFFLINE, shadowOf(activity).getResultIntent().getSerializableExtra("chatStatus"));
    }

    @Test
    public void offlineTheStatusCannotBeChanged() throws Exception {
        StatusActivity activity = start();
        BackgroundService.currentStatus = OnlineStatus.OFLINE;
        activity.findViewById(R.id.changeChatStatusLayout).performClick();

        assertEquals(activity.getString(R.string.have_to_be_connected_to_change_this), ShadowToast.getTextOfLatestToast());
    }
}
