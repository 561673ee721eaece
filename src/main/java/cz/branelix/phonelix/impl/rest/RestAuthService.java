/*
 * Logs a user in by delegating to authenticateUser and returning the OAuth token that the
 * token-based service calls need.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.AuthService;
import cz.branelix.phonelix.auth.OAuthToken;

public class RestAuthService extends AbstractRestService implements AuthService {

	public RestAuthService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public OAuthToken authenticate(String username, String password) {
		return oAuthRestTemplate.authenticateUser(username, password);
	}
}
