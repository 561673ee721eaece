package cz.branelix.phonelix.auth;

/**
 * The server refused the operation to this user (HTTP 403).
 */
public class AuthorizationException extends Exception {

    public AuthorizationException(Throwable cause) {
        super(cause);
    }
}
