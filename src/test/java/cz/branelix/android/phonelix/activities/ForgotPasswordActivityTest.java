package cz.branelix.android.phonelix.activities;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cz.branelix.android.phonelix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 5: a password reset the server refuses is reported; a bad address is refused before any call. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

    private void reset(String email) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.txtTitle)).setText(email);
        activity.sendResetEmail(null);
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null
                && ((TextInputLayout) activity.findViewById(R.id.emailInputLayout)).getError() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anUnknownAddressIsReported() throws Exception {
        reset("nobody@acme.example");
        assertEquals(activity.getString(R.string.password_has_not_been_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressWithoutAtIsRefusedBeforeAnyCall() throws Exception {
        reset("jan.novak");
        assertEquals(activity.getString(R.string.error_invalid_email),
                ((TextInputLayout) activity.findViewById(R.id.emailInputLayout)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
    }
}
