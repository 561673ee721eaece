package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 57: the phone's tones are loaded (the default one shown); the rows switch vibration off and the persistent status
 * notification on, and keep the choice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivtyTest {

    /** The phone's tones (the media provider the tone lists are read from). */
    public static class Tones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor tones = new MatrixCursor(new String[]{"_id", "title", "title_key", "_data"});
            tones.addRow(new Object[]{1, "Bell", "bell", "/system/media/audio/bell.ogg"});
            return tones;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen signed in, with the phone's tones loaded. */
    private NotificationSettingActivty loaded() throws Exception {
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        Robolectric.buildContentProvider(Tones.class).create("media");
        NotificationSettingActivty activity = Robolectric.buildActivity(NotificationSettingActivty.class).setup().get();
        TextView tone = activity.findViewById(R.id.txtRingingName);
        SignedIn.waitFor(() -> !activity.getString(R.string.loading).contentEquals(tone.getText()));
        return activity;
    }

    @Test
    public void rowsKeepTheirChoice() throws Exception {
        NotificationSettingActivty activity = loaded();
        TextView tone = activity.findViewById(R.id.txtRingingName);
        assertNotEquals(activity.getString(R.string.no_ton), tone.getText().toString());
        activity.findViewById(R.id.vibrateLayout).performClick();
        activity.findViewById(R.id.appStatusNotificationLayout).performClick();

        SharedPreferences preferences = PhonelixAcountService.getUserSharePreference(app);
        assertFalse(preferences.getBoolean(NotificationSettingActivty.VIBRATE_KEY, true));
        assertTrue(preferences.getBoolean(NotificationSettingActivty.APP_STATUS_NOTIFICATION_KEY, false));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    /** The tones' dialog saved as it opened keeps the tone it showed. */
    @Test
    public void savingTheTonesUntouchedKeepsTheTone() throws Exception {
        NotificationSettingActivty activity = loaded();
        TextView tone = activity.findViewById(R.id.txtRingingName);
        String shown = tone.getText().toString();
        activity.findViewById(R.id.ringingLayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(shown, tone.getText().toString());
    }

    /** "No tone" chosen for calls: an incoming call does not ring, and vibrates as set. */
    @Test
    public void noToneLeavesAnIncomingCallSilent() throws Exception {
        NotificationSettingActivty activity = loaded();
        activity.findViewById(R.id.ringingLayout).performClick();
        AlertDialog tones = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(tones).getView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        tones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.no_ton), ((TextView) activity.findViewById(R.id.txtRingingName)).getText().toString());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PhonelixLinphoneManager manager = SignedIn.sipLine(app, "9001001");
        manager.getLinphoneCore().simulateIncomingCall("9001002");
        Intent[] call = new Intent[1];
        SignedIn.waitFor(() -> (call[0] = shadowOf(app).getNextStartedService()) != null
                && CallService.class.getName().equals(call[0].getComponent().getClassName()));
        Robolectric.buildService(CallService.class, call[0]).create().startCommand(0, 1);
        boolean rang = players.stream().anyMatch(MediaPlayer::isPlaying);
        boolean vibrated = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
        manager.hangUpAllCalls();
        SignedIn.waitFor(() -> CallService.getInstance() == null);
        manager.destroy();
        assertFalse(rang);
        assertTrue(vibrated);
    }
}
