package cz.branelix.android.phonelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Feedback rows (device resource, log, user's message) kept until FeedBackService has sent them.
 */
public class FeedBackDatabase extends PhonelixDatabaseSuperClass {

	public static final String DATABASE_NAME = "PhonelixFeedBack";
	public static final String TABLE_NAME = "_FeedBack";

	public static final String ID = "_id";
	public static final String DEVICE_ID = "_devId";
	public static final String LOG = "_log";
	public static final String USER_MESSAGE = "_user_message";

	private static FeedBackDatabase instance;

	public static FeedBackDatabase getInstance(Context context) {
		return instance != null ? instance : new FeedBackDatabase(context.getApplicationContext());
	}

	private FeedBackDatabase(Context context) {
		super(context, DATABASE_NAME, null);
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DEVICE_ID + " TEXT, " + LOG + " TEXT, " + USER_MESSAGE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public long putData(String deviceId, String log, String userMessage) {
		ContentValues values = new ContentValues();
		values.put(DEVICE_ID, deviceId);
		values.put(LOG, log);
		values.put(USER_MESSAGE, userMessage);
		return getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public Cursor getAllFeedBack() {
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, ID);
	}

	public void deleteFeedBack(Integer id) {
		getWritableDatabase().delete(TABLE_NAME, ID + " = ?", new String[] { String.valueOf(id) });
	}
}
