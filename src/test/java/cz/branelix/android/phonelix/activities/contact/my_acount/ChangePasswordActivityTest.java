package cz.branelix.android.phonelix.activities.contact.my_acount;

import android.accounts.AccountManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.database.LocationDatabase;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 67: changing the password on the server, then in the account (and the encrypted database). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private ChangePasswordActivity activity;

    private void change(String email, String password, String old, String new1, String new2) throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), email, password);
        SignedIn.openDatabase(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) activity.findViewById(R.id.newPassword)).setText(new1);
        ((EditText) activity.findViewById(R.id.newPassword2)).setText(new2);
        activity.findViewById(R.id.changePasswordBtn).performClick();
        SignedIn.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void theAccountTakesTheNewPassword() throws Exception {
        String email = "tomas+work@acme.example";
        try {
            change(email, "Heslo789", "Heslo789", "Heslo789Nove", "Heslo789Nove");

            assertEquals(activity.getString(R.string.password_has_been_changed), ShadowToast.getTextOfLatestToast());
            AccountManager accounts = AccountManager.get(activity);
            assertEquals("Heslo789Nove", PhonelixEnryption.decryptPassword(activity,
                    accounts.getPassword(PhonelixAcountService.acountInfo(accounts))));

            // what the app stores after the change is there when the database is opened again (off the main thread, which it refuses)
            Executors.newSingleThreadExecutor().submit(() -> new LocationDatabase(activity).putData(50.08, 14.42)).get();
            SignedIn.openDatabase(activity);
            assertEquals(1, (int) Executors.newSingleThreadExecutor().submit(() -> new LocationDatabase(activity).getAllSaveLocations().getCount()).get());
        } finally {
            new WpServices(activity, email, "Heslo789Nove").changePassword("Heslo789Nove", "Heslo789");
        }
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
        change("jan.novak@acme.example", "Heslo123", "wrong", "Nove1234", "Nove1234");

        assertEquals(activity.getString(R.string.old_password_is_incorrect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void differentNewPasswordsAreRefusedBeforeAnyCall() throws Exception {
        SignedIn.as(RuntimeEnvironment.getApplication(), "jan.novak@acme.example", "Heslo123");
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.oldPassword)).setText("Heslo123");
        ((EditText) activity.findViewById(R.id.newPassword)).setText("Nove1234");
        ((EditText) activity.findViewById(R.id.newPassword2)).setText("Nove12345");
        activity.findViewById(R.id.changePasswordBtn).performClick();

        assertEquals(activity.getString(R.string.password_not_match),
                ((TextInputLayout) activity.findViewById(R.id.newPassword2Layout)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
    }
}
