/*
 * Runs a one-time migration on upgrade by comparing a version number kept in the versions shared
 * preferences with 70. checkUpdateVersion re-encrypts the stored account password when the
 * recorded version is 7 or lower, then records 70, so later calls return false.
 */
package cz.branelix.android.phonelix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;

@Deprecated
public class VersionControler {

    private static final String CURRENT_VERSION = "currentVersion";
    private static final String VERSION_KEY = "versions";
    private final Context context;

    public VersionControler(Context context) {
        this.context = context;
    }

    public boolean checkUpdateVersion() {
        SharedPreferences sharedPref;
        sharedPref = context.getSharedPreferences(VERSION_KEY, Context.MODE_PRIVATE);
        // A missing entry reads as 69, which differs from 70, so a first run counts as an update
        // but skips re-encryption; e.g. a stored 5 re-encrypts and records 70, a stored 69 only
        // records 70.
        Integer version = sharedPref.getInt(CURRENT_VERSION, 69);
        if (version != 70) {
            if (version <= 7) {
                onEncyptionChange();
            }
            updateVersion();
            return true;
        }
        return false;
    }

    private void updateVersion() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply writes to disk asynchronously, but the in-memory value changes at once, so an
        // immediate second check already sees 70.
        editor.putInt(CURRENT_VERSION, 70);
        editor.apply();
    }

    private void onEncyptionChange() {
        AccountManager accountManager = AccountManager.get(context);
        Account account = PhonelixAcountService.acountInfo(accountManager);
        String userName = account.name;
        // Name and password are read before the account is removed, since they cannot be read from
        // it afterwards; the account is then added back with the encrypted password.
        String password = accountManager.getPassword(account);
        PhonelixAcountService.removeAccount(accountManager, account);
        String newPass = PhonelixEnryption.encryptPassword(userName, password);
        PhonelixAcountService.addAccount(context, userName, newPass);
    }

}
