/*
 * Stores and reads the user's saved positions as rows of latitude, longitude and timestamp in the
 * "_LocationTable" table of the shared encrypted database. Each method gets its connection from
 * PhonelixDatabase.getSqlDatabase, so none may run on the main thread while that connection still
 * has to be opened.
 */
package cz.branelix.android.phonelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import cz.branelix.android.phonelix.background.PhonelixAcountService;

/**
 *
 * this database storage location of user. It provides writing and reading data
 *
 */
public class LocationDatabase {

	// tabulka
	public static final String TABLE_NAME = "_LocationTable";

	/**
	 * These map onto PhonelixDatabase column constants, so TIME resolves to the "date" column of
	 * the location table.
	 */
	public static final String LOCATION_ID = PhonelixDatabase.ID;
	public static final String LANTITUDE = PhonelixDatabase.LATITUDE;
	public static final String LONGTITUDE = PhonelixDatabase.LONGTITUDE;
	public static final String TIME = PhonelixDatabase.TIME;

	private final SharedPreferences preferences;

	private final PhonelixDatabase phonelixDatabase;

	private final Context context;

	public LocationDatabase(Context context) {
		super();
		this.context = context;
		preferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
		phonelixDatabase = PhonelixDatabase.getInstance(context);
	}

	public long putData(double latitude, double longtitude) {
		// Stamps the position with the current epoch time in milliseconds.
		return putData(latitude, longtitude, System.currentTimeMillis());
	}

	public long putData(double latitude, double longtitude, long time) {
		ContentValues values = new ContentValues();

		values.put(LANTITUDE, latitude);
		values.put(LONGTITUDE, longtitude);
		values.put(TIME, time);

		// vlozim hodnotu
		return phonelixDatabase.getSqlDatabase().insert(TABLE_NAME, null, values);

	}

	/**
	 * Rows come ordered by the autoincrement id, which is insertion order; the caller must close
	 * the cursor.
	 */
	public Cursor getAllSaveLocations() {
		// vratim kurosr ze vsema hodnotama
		return phonelixDatabase.getSqlDatabase().query(TABLE_NAME, null, null, null, null, null, LOCATION_ID);
	}

	public void deleteLocation(int id) {

		// Removes the one row whose id matches; the id is concatenated into the clause as a
		// number.
		phonelixDatabase.getSqlDatabase().delete(TABLE_NAME, LOCATION_ID + " ==" + id, null);

	}

}
