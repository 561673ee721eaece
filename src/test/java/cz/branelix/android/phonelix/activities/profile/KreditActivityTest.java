package cz.branelix.android.phonelix.activities.profile;

import android.widget.EditText;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 68: the profile's credit row opens the top-up form, which wants a whole amount. */
@RunWith(RobolectricTestRunner.class)
public class KreditActivityTest {

    private String topUp(String amount) throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        KreditActivity activity = Robolectric.buildActivity(KreditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtPrice)).setText(amount);
        activity.startTransaction(null);
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anEmptyAmountIsRefused() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.You_did_not_put_price), topUp(""));
    }

    @Test
    public void aFractionIsRefused() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.put_number), topUp("12.5"));
    }

    @Test
    public void theProfileCreditRowOpensTheTopUp() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.kreditLayout).performClick();
        assertEquals(KreditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
