/*
 * Unchecked exception for a denied permission, so callers need no throws clause; its four
 * constructors pass the message and cause straight to RuntimeException.
 */
package cz.branelix.phonelix.permission;

public class PermissionDeniedException extends RuntimeException {

    public PermissionDeniedException() {
    }

    public PermissionDeniedException(String message) {
        super(message);
    }

    public PermissionDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PermissionDeniedException(Throwable cause) {
        super(cause);
    }
}
