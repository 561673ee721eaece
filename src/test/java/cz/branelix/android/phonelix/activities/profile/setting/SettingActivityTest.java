package cz.branelix.android.phonelix.activities.profile.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.database.CallDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 56: history synchronisation copies the app's calls (Jan's 4 from the server) into the phone's call log; the
 * history can be deleted only while synchronisation is off. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;
    private CallDatabase calls;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        SignedIn.openDatabase(app);
        calls = new CallDatabase(app);
        // Off the main thread, as the app's start loads the history (and opens the database).
        Thread load = new Thread(() -> {
            try {
                calls.delete();
                calls.synchOnlineDatabWithDatabase(0, System.currentTimeMillis());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        load.start();
        load.join();
    }

    @Test
    public void synchronisationCopiesTheCallsAndLocksDeleting() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat synch = activity.findViewById(R.id.historySynchSwitch);
        synch.setSelected(true);
        synch.setChecked(true);
        SignedIn.waitFor(() -> calls.getUnSynchData().getCount() == 0);

        assertEquals(4, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(CallLog.Calls.CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertFalse(activity.findViewById(R.id.deleteHistoryLayout).isClickable());
    }

    @Test
    public void synchronisationStartsWhenTheCallLogPermissionIsGranted() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat synch = activity.findViewById(R.id.historySynchSwitch);
        synch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        synch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALL_LOG, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        SignedIn.waitFor(() -> calls.getUnSynchData().getCount() == 0);
        assertEquals(4, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void historyIsDeletedWhenSynchronisationIsOff() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.deleteHistoryLayout).performClick());
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, calls.getData().getCount());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("databseDeleted", false));
    }
}
