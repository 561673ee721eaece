package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 66: call statistics for a date and time range picked in the date and time dialogs, from the server (Jan's 4
 * calls, made in the 3 days before the backend started).
 */
@RunWith(RobolectricTestRunner.class)
public class CallStatsActivityTest {

    private CallStatsActivity activity;

    @Before
    public void setUp() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        activity = Robolectric.buildActivity(CallStatsActivity.class).setup().get();
    }

    private void pick(int label, int daysAgo) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -daysAgo);
        activity.findViewById(label).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView filter() throws Exception {
        activity.findViewById(R.id.btnFilter).performClick();
        final ViewPager pages = activity.findViewById(R.id.container);
        SignedIn.waitFor(() -> pages.getCurrentItem() == 1);
        return activity.findViewById(R.id.callStatsList);
    }

    @Test
    public void theDetailShowsTheRecord() throws Exception {
        pick(R.id.txtFrom, 10);
        RecyclerView list = filter();
        assertEquals(4, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        CallStatsDetailActivity shown = Robolectric.buildActivity(CallStatsDetailActivity.class, detail).setup().get();
        assertEquals("9001001", ((TextView) shown.findViewById(R.id.txtCallNumber)).getText().toString());
        assertEquals("9001002", ((TextView) shown.findViewById(R.id.txtDialedNumber)).getText().toString());
        assertEquals("Interní", ((TextView) shown.findViewById(R.id.txtDestination)).getText().toString());
    }

    @Test
    public void aRangeWithNoCallsShowsNone() throws Exception {
        pick(R.id.txtTo, 30);
        pick(R.id.txtFrom, 31);
        filter();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.callStatsList).getVisibility());
    }
}
