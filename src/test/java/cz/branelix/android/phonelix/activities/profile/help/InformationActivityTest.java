package cz.branelix.android.phonelix.activities.profile.help;

import android.content.Intent;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 69: the version, the in-app tutorial and the terms in the browser. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void helpPagesOpen() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals("1.70", ((TextView) activity.findViewById(R.id.txtVersionCode)).getText().toString());

        activity.findViewById(R.id.notificationLayout).performClick();
        assertEquals(WebTutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.complaintRulesLayout).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(activity.getString(R.string.complaints_rules_link), terms.getDataString());
    }
}
