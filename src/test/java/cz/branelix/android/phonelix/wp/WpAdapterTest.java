package cz.branelix.android.phonelix.wp;

import android.app.Application;

import cz.branelix.android.phonelix.other.Log;
import cz.branelix.phonelix.auth.AuthorizationException;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.callhistory.CallDirection;
import cz.branelix.phonelix.userlist.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The REST client's rules against the running backend stand-in (stubs/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class WpAdapterTest {

    private OAuthToken token;

    @Before
    public void signIn() {
        new WpAdapter("jan.novak@acme.example", "Heslo123");
        token = WpAdapter.getToken();
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheCall() {
        String expired = token.getAccessToken();
        token.updateAccessToken(expired, -1);

        assertEquals("Jan Novák", new WpAdapter().getAccount().getName());
        assertNotEquals(expired, token.getAccessToken());
        assertTrue(token.getExpires().after(new Date()));
    }

    @Test
    public void callIsRetriedWithANewTokenAfter401() {
        token.updateAccessToken("never-issued", 3600);

        assertEquals(Arrays.asList("9001001"), new WpAdapter().getSipNumbers());
        assertNotEquals("never-issued", token.getAccessToken());
    }

    @Test(expected = AuthorizationException.class)
    public void creditRefusedToNonAdminIsAuthorizationException() throws Exception {
        new WpAdapter("petra.svobodova@acme.example", "Heslo456").getKredit();
    }

    @Test
    public void callHistoryIsReadIntoCalls() {
        List<? extends Call> calls = new WpAdapter().getCallHistory(new Date(0), new Date());

        assertEquals(4, calls.size());
        Call call = calls.get(1);
        assertEquals(CallDirection.OUTGOING, call.getDirection());
        assertEquals("+420602999888", call.getDialedNumber());
        assertEquals(new BigDecimal("3.07"), call.getPrice());
        assertEquals(Integer.valueOf(184), call.getTalkingDuration());
    }

    @Test
    public void companyUsersAreReadIntoUsers() {
        User petra = null;
        for (User user : new WpAdapter().getCompanyContact()) {
            if (user.getEmail().equals("petra.svobodova@acme.example")) petra = user;
        }

        assertEquals("Petra Svobodová", petra.getName());
        assertEquals("2", petra.getUserId());
        assertEquals(Arrays.asList("9001002", "+420777100002"), petra.getPhoneNumbers());
    }
}
