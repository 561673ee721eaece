/*
 * Stores the width, height, coordinates and file length of a chat file, keyed by its URL id, in
 * the "PhonelixUriParams" table of the shared encrypted database. Reads build a
 * ChatRecordUriParams from one row, and writes turn such an object into ContentValues. updateItem
 * moves a row to a new id. Each method gets its connection through
 * PhonelixDatabase.getSqlDatabase.
 */
package cz.branelix.android.phonelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 *
 * this class provides stored parameters of files identified by url id
 *
 */
public class UrlParamsDatabase {

	public static final String TABLE_NAME = "PhonelixUriParams";

	/**
	 * These map onto PhonelixDatabase constants so they match the columns of
	 * URL_PARAMS_TABLE_CREATOR.
	 */
	public static final String ID = PhonelixDatabase.URL_ID;
	public static final String WIDTH = PhonelixDatabase.PICTURE_WIDTH;
	public static final String HEIGHT = PhonelixDatabase.PICTURE_HEIGHT;
	public static final String LATITUDE = PhonelixDatabase.LATITUDE;
	public static final String LONGTITUDE = PhonelixDatabase.LONGTITUDE;
	public static final String FILE_LENGHT = PhonelixDatabase.FILE_LENGHT;

	private static final String TAG = "UrlParamsDatabase";

	private final PhonelixDatabase phonelixDatabase;

	private final Context context;

	public UrlParamsDatabase(Context context) {
		super();
		this.context = context;
		phonelixDatabase = PhonelixDatabase.getInstance(context);
	}

	public ChatRecordUriParams getUrlParams(String id) {

		SQLiteDatabase sqlDatabase = phonelixDatabase.getSqlDatabase();

		// The id is bound as a selection argument and compared as text against the primary key.
		Cursor cursor = getCursor(ID + " = ?", new String[] { String.valueOf(id) }, sqlDatabase);
		try {

			// Because the id is the primary key, at most one row can match.
			if (cursor.moveToFirst()) {

				int width = cursor.getInt(cursor.getColumnIndex(WIDTH));
				int height = cursor.getInt(cursor.getColumnIndex(HEIGHT));
				double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
				double longtitude = cursor.getDouble(cursor.getColumnIndex(LONGTITUDE));
				long fileSize = cursor.getLong(cursor.getColumnIndex(FILE_LENGHT));

				return new ChatRecordUriParams(width, height, fileSize, latitude, longtitude);

			} else {
				// An unknown id throws instead of returning null, so callers must ask only for ids
				// stored earlier; the finally block still closes the cursor.
				throw new IllegalArgumentException("bad Url Id: " + id);
			}

		} finally {
			cursor.close();
		}

	}

	private Cursor getCursor(String selection, String[] selectionArgs, SQLiteDatabase sqlDatabase) {
		return sqlDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
	}

	public void putData(String id, ChatRecordUriParams recordUriParams) {

		SQLiteDatabase sqlDatabase = phonelixDatabase.getSqlDatabase();
		ContentValues values = createContentValues(id, recordUriParams);

		Log.i(TAG, "data insered: " + values.toString());

		// The id is the primary key, so inserting an id that already exists adds no second row.
		sqlDatabase.insert(TABLE_NAME, null, values);

	}

	private ContentValues createContentValues(String id, ChatRecordUriParams params) {

		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(WIDTH, params.getBitmapWidth());
		values.put(HEIGHT, params.getBitmapHeight());

		values.put(LATITUDE, params.getLantitude());
		values.put(LONGTITUDE, params.getLongtitude());

		values.put(FILE_LENGHT, params.getFileSize());

		return values;

	}

	/**
	 * Rewrites only the key of the matching row and keeps its parameters; when no row has
	 * idBeforUpdate, nothing changes.
	 */
	public void updateItem(String idBeforUpdate, String idAfterUpdate) {
		ContentValues values = new ContentValues();
		values.put(ID, idAfterUpdate);

		SQLiteDatabase sqlDatabase = phonelixDatabase.getSqlDatabase();

		Log.i(TAG, "updateUriparams from id: " + idBeforUpdate + " to id:" + idAfterUpdate);

		sqlDatabase.update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(idBeforUpdate) });

	}

	public void deleteItem(String id) {

		// Deletes the row with this id; an unknown id deletes nothing.
		phonelixDatabase.getSqlDatabase().delete(TABLE_NAME, ID + " = ?", new String[] { String.valueOf(id) });

	}
}
