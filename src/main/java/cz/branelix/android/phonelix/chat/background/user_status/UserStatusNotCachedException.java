package cz.branelix.android.phonelix.chat.background.user_status;

/**
 * Used with user status to indicate that is not cached
 *
 */
public class UserStatusNotCachedException extends Exception {

	/**
	 * Thrown by getCachedStatus when no status type is stored for the key. Callers catch it and
	 * load the status from the server.
	 */
	public UserStatusNotCachedException(String message) {
		super(message);
	}

}
