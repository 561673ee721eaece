/*
 * Account calls under /account. Reading the account and changing the password use the user's
 * token. The password-reset request uses a plain call with no token.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.AccountService;
import cz.branelix.phonelix.account.Account;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.dto.json.JsonAccount;

public class RestAccountService extends AbstractRestService implements AccountService {

	/**
	 * Konstanty
	 */
	private static final String SERVICE_PREFIX = "/account";

	public RestAccountService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public Account getAccount(OAuthToken oAuthToken) {
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/account", JsonAccount.class);
	}

	@Override
	public void changePassword(OAuthToken oAuthToken, String oldPassword, String newPassword) {
		// Both passwords travel as query variables, expanded and encoded into the template; the
		// POST body is null.
		oAuthRestTemplate.postForLocation(oAuthToken, SERVICE_PREFIX + "/password?oldPassword={oldPassword}&newPassword={newPassword}", null,
				oldPassword, newPassword);
	}

	@Override
	public void resetPassword(String email) {
		// No token is sent; the email is passed as the username query parameter.
		oAuthRestTemplate.postForLocation(SERVICE_PREFIX + "/password/reset?username={username}", null, email);
	}
}
