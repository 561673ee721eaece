package cz.branelix.phonelix.auth;

import java.util.Date;

/**
 * OAuth token of one user. The access token and its expiry are updated in place on refresh.
 */
public class OAuthToken {
    private final String username;
    private final String refreshToken;
    private String accessToken;
    private Date expires;

    public OAuthToken(String username, String refreshToken, String accessToken, int expiresIn) {
        this.username = username;
        this.refreshToken = refreshToken;
        updateAccessToken(accessToken, expiresIn);
    }

    /**
     * @param expiresIn lifetime in seconds from now
     */
    public void updateAccessToken(String accessToken, int expiresIn) {
        this.accessToken = accessToken;
        this.expires = new Date(System.currentTimeMillis() + expiresIn * 1000L);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpires() {
        return expires;
    }
}
