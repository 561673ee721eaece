package cz.branelix.android.phonelix.background;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.wp.WpAdapter;
import unnamed.PhonelixAccountService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Jobs 3 and 7: the account in the system's settings. */
@RunWith(RobolectricTestRunner.class)
public class PhonelixAcountServiceTest {

    private final PhonelixAcountService service = Robolectric.setupService(PhonelixAcountService.class);

    @Test
    public void addingFromSettingsOpensTheAppOnlyWithoutAnAccount() throws Exception {
        PhonelixAcountService.PhonelixAccountClass authenticator = service.new PhonelixAccountClass(service);

        Bundle result = authenticator.addAccount(null, "com.phonelix.android", null, null, null);
        assertEquals(MainActivity.class.getName(),
                ((Intent) result.getParcelable(AccountManager.KEY_INTENT)).getComponent().getClassName());

        PhonelixAcountService.addAccount(service, "jan.novak@acme.example", "x");
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                authenticator.addAccount(null, "com.phonelix.android", null, null, null).getInt(AccountManager.KEY_ERROR_CODE));
    }

    @Test
    public void removingTheAccountOutsideTheAppResetsIt() throws Exception {
        new WpAdapter("jan.novak@acme.example", "Heslo123");
        PhonelixAcountService.addAccount(service, "jan.novak@acme.example", "x");
        AccountManager accountManager = AccountManager.get(service);
        Account account = PhonelixAcountService.acountInfo(accountManager);

        PhonelixAccountService.PhonelixAccountServiceStub.asInterface(service.onBind(new Intent())).isLocalTask();
        PhonelixAcountService.removeAccount(accountManager, account);
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        assertNotNull(WpAdapter.getToken());

        accountManager.addAccountExplicitly(account, "x", null);
        PhonelixAcountService.removeAccount(accountManager, account);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && WpAdapter.getToken() != null; i++) {
            Thread.sleep(50);
        }
        assertNull(WpAdapter.getToken());
    }
}
