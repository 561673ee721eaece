/*
 * Base open helper for plain, unencrypted Android SQLite databases; it fixes the schema version at
 * 70 and keeps the context and the user's email for subclasses, which supply onCreate and
 * onUpgrade.
 */
package cz.branelix.android.phonelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.branelix.android.phonelix.background.PhonelixAcountService;

public abstract class PhonelixDatabaseSuperClass extends SQLiteOpenHelper {

	public static final String USER = "_user";
	protected final String user;

	protected final Context context;

	/**
	 * Raising this value makes the helper call the subclass's onUpgrade on an existing database.
	 */
	public static final int dbVersion = 70;

	public PhonelixDatabaseSuperClass(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, dbVersion);

		this.context = context;
		user = PhonelixAcountService.getUserEmail(context);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {

		return super.getReadableDatabase();
	}

	public boolean deleteDB(String databaseName) {
		// Returns false when the file could not be deleted.
		return context.getDatabasePath(databaseName).delete();
	}

}
