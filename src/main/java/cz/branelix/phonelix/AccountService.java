package cz.branelix.phonelix;

import cz.branelix.phonelix.account.Account;
import cz.branelix.phonelix.auth.OAuthToken;

public interface AccountService {

    /**
     * This method does not need to use an authenticated connection
     * @param userName user id or email
     */
    void resetPassword(String userName);

    /**
     * Needs an OAuth token, unlike resetPassword, which works without an authenticated connection.
     */
    Account getAccount(OAuthToken token);

    void changePassword(OAuthToken token, String oldPass, String newPass);
}
