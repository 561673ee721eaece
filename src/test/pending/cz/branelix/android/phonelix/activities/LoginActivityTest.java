package cz.branelix.android.phonelix.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: signing in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login(String email, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        for (int i = 0; i < 300 && activity.findViewById(R.id.progresLayout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @After
    public void signOut() {
        WpAdapter.nullToken();
    }

    @Test
    public void goodPasswordStoresTheAccountAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = login("jan.novak@acme.example", "Heslo123");

        AccountManager accountManager = AccountManager.get(activity);
        String stored = accountManager.getPassword(PhonelixAcountService.acountInfo(accountManager));
        assertEquals("Heslo123", PhonelixEnryption.decryptPassword(activity, stored));
        assertEquals("jan.novak@acme.example", PhonelixAcountService.getUserEmail(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswer() throws Exception {
        LoginActivity activity = login("jan.novak@acme.example", "Wrong123");

        assertEquals(activity.getString(R.string.wrong_password_or_email), ShadowToast.getTextOfLatestToast());
        assertFalse(PhonelixAcountService.accountExist(activity));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() throws Exception {
        LoginActivity activity = login("jan.novak@acme.example", "");

        assertEquals(activity.getString(R.string.error_field_required),
                ((TextInputLayout) activity.findViewById(R.id.passwordInputLayout)).getError().toString());
        assertTrue(ShadowToast.shownToastCount() == 0 && WpAdapter.getToken() == null);
    }
}
