// Stands in for SQLCipher's SQLiteException (its native code does not load on the JVM): carries the framework's SQLite errors.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
