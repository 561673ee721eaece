package cz.branelix.phonelix.log;

import cz.branelix.phonelix.auth.OAuthToken;

/**
 * Collects user feedback. The token identifies the sender, so no user id is passed.
 */
public interface LoggingService {
    /**
     * @param oAuthToken       owner of token will be supplied in feedback
     * @param feedbackSource   what is source of feedback, i.e. android, ios, ...
     */
    void feedback(OAuthToken oAuthToken, String feedbackSource, String title, String message);
}
