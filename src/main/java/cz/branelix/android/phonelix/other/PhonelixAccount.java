package cz.branelix.android.phonelix.other;

import cz.branelix.phonelix.account.Account;

/**
 * The signed-in user's account as the server gives it.
 */
public class PhonelixAccount {
    private final Account account;

    public PhonelixAccount(Account account) {
        this.account = account;
    }

    public String getName() {
        return account.getName();
    }
}
