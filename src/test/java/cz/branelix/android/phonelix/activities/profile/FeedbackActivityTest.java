package cz.branelix.android.phonelix.activities.profile;

import android.content.Intent;
import android.widget.EditText;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.FeedBackService;
import cz.branelix.android.phonelix.database.FeedBackDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 70: feedback is stored, then sent to the server by FeedBackService, which drops the row once sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private int rows() {
        return FeedBackDatabase.getInstance(activity).getAllFeedBack().getCount();
    }

    @Test
    public void feedbackIsStoredThenSent() throws Exception {
        ((EditText) activity.findViewById(R.id.feedBackEditText)).setText("The dial pad works.");
        activity.findViewById(R.id.sendFeedBackBtn).performClick();
        SignedIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.feedback_send), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FeedBackService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(FeedBackService.class, started).create().handleIntent();
        assertEquals(0, rows());
    }

    @Test
    public void emptyTextIsRefused() {
        activity.findViewById(R.id.sendFeedBackBtn).performClick();

        assertEquals(activity.getString(R.string.you_have_not_written_your_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }
}
