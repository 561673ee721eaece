package cz.branelix.android.phonelix.wp;

import android.app.Application;
import android.support.v4.os.OperationCanceledException;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.signup.SignUpForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Server answers turned into what the app shows, against the running backend stand-in (stubs/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class WpServicesTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private WpServices signIn(String email, String password) throws Exception {
        return new WpServices(context, email, password);
    }

    private void assertMessage(int expected, Exception e) {
        assertEquals(context.getString(expected), e.getMessage());
    }

    @Test
    public void callHistoryComesNewestFirst() throws Exception {
        List<? extends Call> calls = signIn("jan.novak@acme.example", "Heslo123").getCallHistory(0, System.currentTimeMillis());

        assertEquals(4, calls.size());
        assertEquals("9001002", calls.get(0).getDialedNumber());
        assertTrue(calls.get(0).getCreated().after(calls.get(1).getCreated()));
    }

    @Test
    public void wrongPassword401() {
        try {
            signIn("jan.novak@acme.example", "wrong");
            fail();
        } catch (Exception e) {
            assertMessage(R.string.wrong_password_or_email, e);
        }
    }

    @Test
    public void wrongOldPassword500() throws Exception {
        try {
            signIn("jan.novak@acme.example", "Heslo123").changePassword("wrong", "Nove1234");
            fail();
        } catch (Exception e) {
            assertMessage(R.string.old_password_is_incorrect, e);
        }
    }

    @Test
    public void recordingNotAllowed403() throws Exception {
        try {
            signIn("eva.mala@beta.example", "Heslo000").activateRecording("9002001");
            fail();
        } catch (Exception e) {
            assertMessage(R.string.permision_denited_for_change_these_field, e);
        }
    }

    @Test
    public void notFound404() throws Exception {
        try {
            signIn("jan.novak@acme.example", "Heslo123").deactivateRecording("9999");
            fail();
        } catch (Exception e) {
            assertMessage(R.string.server_is_unavailable, e);
        }
    }

    @Test
    public void unknownCompany404() {
        try {
            new WpServices(context).getIcInformation("99999999");
            fail();
        } catch (Exception e) {
            assertEquals(context.getString(R.string.company_not_found, "99999999"), e.getMessage());
        }
    }

    @Test
    public void usedNumber409() {
        try {
            new WpServices(context).sendRegistrationSMS("+420777100002");
            fail();
        } catch (Exception e) {
            assertEquals(context.getString(R.string.registration_sms_not_send) + context.getString(R.string.number_is_used), e.getMessage());
        }
    }

    @Test
    public void usedEmail409() throws Exception {
        SignUpForm form = new SignUpForm();
        form.setEmail("petra.svobodova@acme.example");
        form.setPassword("Heslo111");
        form.setPhoneNumber("+420777999999");
        form.setTosAgreement(true);
        try {
            new WpServices(context).registration(form);
            fail();
        } catch (OperationCanceledException e) {
            assertMessage(R.string.email_is_used, e);
        }
    }
}
