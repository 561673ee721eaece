package cz.branelix.android.phonelix.database;

/**
 * Thrown when the encrypted database is opened on the main thread.
 */
public class DatabaseOperationOnMainThreadException extends RuntimeException {

	public DatabaseOperationOnMainThreadException() {
		super("Database operation on main thread");
	}
}
