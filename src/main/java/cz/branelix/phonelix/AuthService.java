package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;

/**
 * Issues the OAuthToken that the token-taking methods of the other services expect.
 */
public interface AuthService {
    /**
     * Authenticate account and returns OAuth token
     * @param userName user id or email
     * @param userPassword password
     * @return OAuthToken
     */
    OAuthToken authenticate(String userName, String userPassword);
}
