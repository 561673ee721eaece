package cz.branelix.android.phonelix.database;

import android.database.MatrixCursor;

/**
 * Cursor without rows, returned where a query is not allowed or finds nothing.
 */
public class ZeroCursor extends MatrixCursor {

	public ZeroCursor() {
		super(new String[0]);
	}
}
