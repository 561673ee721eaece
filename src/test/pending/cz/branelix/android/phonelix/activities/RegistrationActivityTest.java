package cz.branelix.android.phonelix.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cz.branelix.android.phonelix.R;

import static org.junit.Assert.assertEquals;

/** Job 4: sign-up, with the company's details from the register and the e-mail already used. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void waitFor(int id) throws InterruptedException {
        for (int i = 0; i < 300 && field(id).length() == 0 && field(R.id.ic).getError() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void companyDetailsComeFromTheRegister() throws Exception {
        activity.findViewById(R.id.radoiBtnFirma).performClick();
        field(R.id.ic).setText("11223344");
        activity.getIc(activity.findViewById(R.id.ic));
        waitFor(R.id.factoryName);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.firmaView).getVisibility());
        assertEquals("Gama Obchod a.s.", field(R.id.factoryName).getText().toString());
        assertEquals("70200", field(R.id.psc).getText().toString());
    }

    @Test
    public void anEmailAlreadyUsedIsShownOnItsField() throws Exception {
        field(R.id.txtTitle).setText("Jan");
        field(R.id.lastName).setText("Novak");
        field(R.id.txtEmail).setText("jan.novak@acme.example");
        field(R.id.password).setText("Heslo123");
        field(R.id.password2).setText("Heslo123");
        field(R.id.mobilNumber).setText("+420777000111");
        activity.sendConfigSMS(null);
        for (int i = 0; i < 300 && field(R.id.smsCode).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        field(R.id.smsCode).setText("000000");
        ((CheckBox) activity.findViewById(R.id.tradeTermCheckBox)).setChecked(true);
        activity.requestRegistration(null);
        for (int i = 0; i < 300 && field(R.id.txtEmail).getError() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(activity.getString(R.string.email_is_used), field(R.id.txtEmail).getError().toString());
    }
}
