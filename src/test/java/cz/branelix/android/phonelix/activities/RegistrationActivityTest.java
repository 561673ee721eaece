package cz.branelix.android.phonelix.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.database.PhonelixDatabase;

import static org.junit.Assert.assertEquals;

/** Job 4: sign-up, with the company's details from the register and the e-mail already used; people without a company. */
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

    /** Signs up as a person (no IČO) on a new form, with the SMS code the backend stand-in logs; returns the e-mail. */
    private static String signUpAsPerson(String name) throws Exception {
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        String email = name + System.nanoTime() + "@mail.example", phone = "+420778" + (System.nanoTime() / 1000 % 1000000 + 1000000 + "").substring(1);
        ((EditText) form.findViewById(R.id.txtTitle)).setText(name);
        ((EditText) form.findViewById(R.id.lastName)).setText("Zeman");
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText("Heslo321");
        ((EditText) form.findViewById(R.id.password2)).setText("Heslo321");
        ((EditText) form.findViewById(R.id.mobilNumber)).setText(phone);
        form.findViewById(R.id.sendSms).performClick();
        String[] code = {null};
        SignedIn.waitFor(() -> {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/backend/target/backend.log")))
                if (line.startsWith("SMS to " + phone + ": ")) code[0] = line.substring(line.lastIndexOf(' ') + 1);
            return code[0] != null && form.findViewById(R.id.smsCode).getVisibility() == View.VISIBLE;
        });
        ((EditText) form.findViewById(R.id.smsCode)).setText(code[0]);
        ((CheckBox) form.findViewById(R.id.tradeTermCheckBox)).setChecked(true);
        java.util.ArrayList<View> register = new java.util.ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(register, form.getString(R.string.register), View.FIND_VIEWS_WITH_TEXT);
        register.get(0).performClick();
        SignedIn.waitFor(form::isFinishing);
        return email;
    }

    @Test
    public void peopleWithoutACompanyAreNoOnesColleagues() throws Exception {
        signUpAsPerson("Anna");
        String email = signUpAsPerson("Bara");
        SignedIn.as(RuntimeEnvironment.getApplication(), email, "Heslo321");
        ReflectionHelpers.setStaticField(PhonelixDatabase.class, "instance", null);
        BackgroundService.currentStatus = null;
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        SignedIn.waitFor(() -> BackgroundService.currentStatus == cz.branelix.android.phonelix.background.OnlineStatus.ONLINE);
        SignedIn.settle();

        assertEquals(0, new PhonelixContactsManager(RuntimeEnvironment.getApplication()).getCloudContacs().getCount());
        PhonelixAcountService.resetAplication(RuntimeEnvironment.getApplication());
    }
}
