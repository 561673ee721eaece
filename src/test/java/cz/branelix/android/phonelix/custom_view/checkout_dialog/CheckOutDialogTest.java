package cz.branelix.android.phonelix.custom_view.checkout_dialog;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 53: the chat status list of the status screen (a plain host that hears the choice).
 * The current status is checked; choosing one hands its position to the screen and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOutDialogTest {

    public static class Host extends AppCompatActivity implements CheckOutDialogListener {
        int chosen = -1;

        @Override
        public void onCheckOutItemClick(int position) {
            chosen = position;
        }
    }

    @Test
    public void choosingAStatusHandsItOnAndCloses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.AppTheme);
        CheckOutDialog dialog = new CheckOutDialog();
        dialog.setDialog(host.getString(R.string.choose_chat_status), PhonelixChatStatus.getStatuses(host),
                PhonelixChatStatus.getChatCloudsDrawable(host), 1);
        dialog.show(host.getSupportFragmentManager(), "SetOnlineStatusDialog");
        ShadowLooper.idleMainLooper();

        ListView list = dialog.getDialog().findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(PhonelixChatStatus.getStatuses(host)[2],
                ((TextView) list.getChildAt(2).findViewById(R.id.txtType)).getText().toString());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.radioBtn)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(2).findViewById(R.id.radioBtn)).isChecked());

        list.performItemClick(list.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, host.chosen);
        assertFalse(dialog.isAdded());
    }
}
