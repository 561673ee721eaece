package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 66: call statistics for a date and time range from the server (Jan's calls: 95 minutes, 25, 48 and 73 hours
 * ago). The default range is the last 24 hours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallStatsActivityTest {

    private CallStatsActivity activity;

    @Before
    public void setUp() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        activity = Robolectric.buildActivity(CallStatsActivity.class).setup().get();
    }

    private RecyclerView filter() throws Exception {
        activity.findViewById(R.id.btnFilter).performClick();
        final View noData = activity.findViewById(R.id.txtNoData);
        final RecyclerView list = activity.findViewById(R.id.callStatsList);
        SignedIn.waitFor(() -> noData.getVisibility() == View.VISIBLE || list.getAdapter() != null);
        return list;
    }

    @Test
    public void theDetailShowsTheRecord() throws Exception {
        RecyclerView list = filter();
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        CallStatsDetailActivity shown = Robolectric.buildActivity(CallStatsDetailActivity.class, detail).setup().get();
        assertEquals("1001", ((TextView) shown.findViewById(R.id.txtCallNumber)).getText().toString());
        assertEquals("1002", ((TextView) shown.findViewById(R.id.txtDialedNumber)).getText().toString());
        assertEquals("Interní", ((TextView) shown.findViewById(R.id.txtDestination)).getText().toString());
    }

    @Test
    public void aRangeWithNoCallsShowsNone() throws Exception {
        Calendar to = Calendar.getInstance();
        to.add(Calendar.HOUR_OF_DAY, -2);
        activity.findViewById(R.id.txtTo).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(to.get(Calendar.HOUR_OF_DAY), to.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        filter();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
    }
}
