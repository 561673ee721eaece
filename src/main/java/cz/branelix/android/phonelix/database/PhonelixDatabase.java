/*
 * Defines the schema of the single encrypted app database: column names reused by helper classes
 * such as LocationDatabase and UrlParamsDatabase, and the SQL bodies for its five tables of call
 * history, messages, message drafts, file parameters and locations. One shared instance is handed
 * out by getInstance, and its connection comes from the superclass. The open helper runs onCreate
 * on a fresh file and onUpgrade when the stored version is lower than the superclass version. The
 * delete and password methods close the connection before the file is removed.
 */
package cz.branelix.android.phonelix.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.BaseColumns;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database pro ulozeni hovoru.
 *
 * Database obsahuje unikatni id, cislo, jmeno a aktualitu (datum posledniho
 * telefonatu)
 *
 */
public class PhonelixDatabase extends PhonelixDatabaseSuperClassCrypted {

	// historie hovoru
	public static final String CALL_ID = BaseColumns._ID;
	public static final String NUMBER = "number";
	public static final String NAME = "name";
	/**
	 * TIME and DATE both name the "date" column, so call, message and location rows all store
	 * their timestamp there.
	 */
	public static final String TIME = "date";
	public static final String DATE = "date";
	public static final String IS_READ = "is_read";
	public static final String IS_IN_PUBLIC_HISTORY = "_is_in_history";
	public static final String PHOTO_ID = "photo_id";
	/**
	 * CALL_TYPE and MSG_TYPE share the name "type" but belong to different tables.
	 */
	public static final String CALL_TYPE = "type";
	public static final String DURATION = "duration";
	/**
	 * createTable appends each creator string directly after the table name, so it must start with
	 * the opening bracket of the column list.
	 */
	private static final String CALL_TABLE_CREATOR =
			"(" + CALL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + NUMBER + " STRING NOT NULL," + NAME + " STRING,"
					+ PHOTO_ID + " STRING," + CALL_TYPE + " INTEGER NOT NULL,"
					+ DURATION + " INTEGER," + TIME + " LONG NOT NULL," + IS_READ + " BOOLEAN NOT NULL,"
					+ IS_IN_PUBLIC_HISTORY + " BOOLEAN NOT NULL);";

	// zpravy
	public static final String ID = "_id";
	/**
	 * Reuses "_id", the same name as BaseColumns._ID behind CALL_ID; the location table's key uses
	 * it too.
	 */
	public static final String MSG_ID = PhonelixDatabase.ID;
	/**
	 * Declared unique, so two messages cannot carry the same non-NULL synch id.
	 */
	public static final String MSG_SYNCH_ID = "synch_id";
	public static final String GROUP_ADDRESS = "group_address"; // pouziva se
																// jako zprava
																// vice
																// uzivatelu
	public static final String ADDRESS = "address";
	public static final String SMS_NAME = "display_name";
	public static final String THREAD_ID = "thread_id";
	public static final String BODY = "body";
	public static final String MSG_TYPE = "type";
	public static final String FILE_PATH = "_filaPath";
	public static final String URL_PATH = "_urlPath";
	public static final String IS_SYNCH_WITH_SERVER = "_isSycnchWithServer";

	public static final String IS_MSG_READ = "read";

	public static final String MSG_STATUS = "msgStats";

	private static final String MSG_TABLE_CREATOR =
			"(" + MSG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MSG_SYNCH_ID + " STRING unique," + ADDRESS
					+ " STRING NOT NULL," + GROUP_ADDRESS + " STRING," + BODY + " STRING," + MSG_TYPE + " STRING NOT NULL,"
					+ FILE_PATH + " STRING," + URL_PATH + " STRING," + TIME + " LONG NOT NULL," + IS_MSG_READ + " BOOLEAN NOT NULL,"
					+ IS_SYNCH_WITH_SERVER + " BOOLEAN NOT NULL," + MSG_STATUS + " STRING NOT NULL,"
					+ THREAD_ID + " INTEGER NOT NULL" + ");";

	// meta data o souboru
	public static final String URL_ID = "_urlId";
	public static final String PICTURE_WIDTH = "_pictureWidth";
	public static final String PICTURE_HEIGHT = "_pictureHeight";
	public static final String LATITUDE = "_latitude";
	public static final String LONGTITUDE = "_longtitude";
	public static final String FILE_LENGHT = "_fileLenght";

	/**
	 * Keyed by the string URL id, so each URL has at most one row of file parameters.
	 */
	private static final String URL_PARAMS_TABLE_CREATOR =
			"(" + URL_ID + " STRING PRIMARY KEY," + PICTURE_WIDTH + " INTEGER," + PICTURE_HEIGHT + " INTEGER," + LATITUDE
					+ " DOUBLE," + LONGTITUDE + " DOUBLE," + FILE_LENGHT + " LONG" + ");";

	// rozepsane zpravy

	private static final String CONCEPT_TABLE_CREATOR =
			"(" + ADDRESS + " STRING PRIMARY KEY," + BODY + " STRING);";

	// polohy

	private static final String LOCATION_TABLE_CREATOR =
			"(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + LATITUDE + " DOUBLE NOT NULL," + LONGTITUDE
					+ " DOUBLE NOT NULL," + TIME + " LONG NOT NULL);";

	/**
	 * File name inside the app's database directory; deleteDB, deleteDb and changePassword remove
	 * exactly this file.
	 */
	public static final String DATABASE_NAME = "PhonelixDatabaseCrypted";

	/**
	 * Set by the constructor, so the first getInstance call builds the object and later calls
	 * return that same object.
	 */
	private static PhonelixDatabase instance;

	public static synchronized PhonelixDatabase getInstance(Context context) {

		// Synchronized so two threads cannot both see null and build two helpers; only the context
		// from the first call is kept.
		return instance != null ? instance : new PhonelixDatabase(context);

	}

	private PhonelixDatabase(Context context) {
		super(context, DATABASE_NAME, null);

		instance = this;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These table names must match the TABLE_NAME constants of the helper classes, for example
		// "_LocationTable" and "PhonelixUriParams".
		createTable(db, "_PhonelixHistory", CALL_TABLE_CREATOR);
		createTable(db, "_PhonelixSMS", MSG_TABLE_CREATOR);
		createTable(db, "ChatMessagesConcepts", CONCEPT_TABLE_CREATOR);
		createTable(db, "PhonelixUriParams", URL_PARAMS_TABLE_CREATOR);
		createTable(db, "_LocationTable", LOCATION_TABLE_CREATOR);

		Log.d("CallDatabase", "Database created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// brutal force ruzsycha teble
		dropAndCreateTable(db, "_PhonelixHistory", CALL_TABLE_CREATOR);
		// Every table is dropped and recreated on any version change, so stored calls, messages,
		// drafts, file parameters and locations are all lost on upgrade.
		dropAndCreateTable(db, "_PhonelixSMS", MSG_TABLE_CREATOR);
		dropAndCreateTable(db, "ChatMessagesConcepts", CONCEPT_TABLE_CREATOR);
		dropAndCreateTable(db, "PhonelixUriParams", URL_PARAMS_TABLE_CREATOR);
		dropAndCreateTable(db, "_LocationTable", LOCATION_TABLE_CREATOR);

		// vyprazdim soubory historie volani v setting settings
		if (oldVersion == 1) {
			// Only an upgrade from version 1 sets "historySynch" to false, in the preferences file
			// named after the user's email.
			SharedPreferences globalSettings = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context),
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = globalSettings.edit();
			editor.putBoolean("historySynch", false);
			editor.apply();

		}

	}

	/**
	 * Vyprazdni DB od obsahu
	 */
	public void deleteAll() {

		// Only the call and message tables are emptied; drafts, file parameters and locations
		// remain.
		SQLiteDatabase sqlDatabase = getSqlDatabase();

		// vymazat tabulku hovoru
		sqlDatabase.delete("_PhonelixHistory", null, null);

		// vymazat chat tabulku
		sqlDatabase.delete("_PhonelixSMS", null, null);

	}

	public void deleteDB() {
		// The superclass closes the connection, deletes the file and clears the cached password,
		// so the next open again derives the password from the account.
		super.deleteDB(DATABASE_NAME);
	}

	public static void changePassword(Context context, String newPassword) {
		// The connection is closed before the file is deleted; the next getSqlDatabase then opens
		// a new empty file encrypted with newPassword, and the open helper runs onCreate to build
		// the tables.
		getInstance(context).closeDb();
		PhonelixDatabaseSuperClassCrypted.changePassword(context, DATABASE_NAME, newPassword);
	}

	/**
	 * Metoda je urcena pro oudstraneni datbaze uz existujici instance trida
	 * nemusi byt u databaze inicilaizovana, proda uratosi vyuzivat static metodu
	 */
	public static void deleteDb(Context context) {
		// getInstance may create the helper only so it can be closed; closeDb does nothing when no
		// connection was opened, which lets this static variant run before any helper exists.
		getInstance(context).closeDb();
		PhonelixDatabaseSuperClassCrypted.deleteDB(context, DATABASE_NAME);
	}

}
