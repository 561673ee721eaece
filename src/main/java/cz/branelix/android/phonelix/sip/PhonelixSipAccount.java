package cz.branelix.android.phonelix.sip;

import cz.branelix.phonelix.sip.SipAccount;

import java.util.List;

/**
 * One SIP line of the user; exactly one of the user's lines is the default one.
 */
public class PhonelixSipAccount {
    private final SipAccount sipAccount;
    private boolean isDefault;

    public PhonelixSipAccount(SipAccount sipAccount) {
        this.sipAccount = sipAccount;
    }

    /**
     * @return the first account marked default, or null
     */
    public static PhonelixSipAccount getDefault(List<PhonelixSipAccount> accounts) {
        for (PhonelixSipAccount account : accounts) {
            if (account.isDefault()) {
                return account;
            }
        }
        return null;
    }

    public String getUserName() {
        return sipAccount.getUsername();
    }

    public String getPassword() {
        return sipAccount.getPassword();
    }

    public String getDomain() {
        return sipAccount.getServer();
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
