package cz.branelix.android.phonelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.branelix.android.phonelix.contacts.PhonelixContactType;

import java.io.IOException;

/**
 * The app's contacts (company users, friends, own and imported contacts) of each account: one row
 * per number or e-mail, numbers stored as '1' + number in data1.
 */
public class ContactDatabase extends PhonelixDatabaseSuperClass {

	public static final String TABLE_NAME = "contact_table";
	public static final String ID = "_id";
	public static final String CONTACT_ID = "contact_id";
	public static final String NAME = "display_name";
	public static final String NUMBER = "data1";
	public static final String TYPE = "data2";
	public static final String PHOTO_ID = "photo_id";
	public static final String EMAIL = "_email";
	public static final String CONTACT_TYPE = "_contact_type";
	public static final String IS_EDITED = "_is_edited";

	public ContactDatabase(Context context) {
		super(context, "PhonelixContacts", null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS: each user of the contacts opens its own helper, and the first opens may run at once
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CONTACT_ID
				+ " STRING NOT NULL," + NAME + " STRING," + NUMBER + " STRING," + TYPE + " INTEGER," + PHOTO_ID
				+ " STRING," + EMAIL + " STRING," + CONTACT_TYPE + " STRING," + IS_EDITED + " BOOLEAN NOT NULL,"
				+ USER + " STRING NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void databaseOperation(String contactID, String name, String number, String email, Integer type,
			Object photoID, Boolean isSip, PhonelixContactType contactType) {
		databaseOperation(contactID, name, number, email, type, (String) photoID, isSip, contactType, false);
	}

	/**
	 * Adds one number or e-mail row of a contact for the current account.
	 */
	public void databaseOperation(String contactID, String name, String number, String email, int type,
			String photoID, Boolean isSip, PhonelixContactType contactType, boolean isEdited) {
		ContentValues values = new ContentValues();
		values.put(CONTACT_ID, contactID);
		values.put(NAME, name);
		values.put(NUMBER, "1" + number);
		values.put(TYPE, type);
		values.put(PHOTO_ID, photoID);
		values.put(EMAIL, email);
		values.put(CONTACT_TYPE, String.valueOf(contactType));
		values.put(IS_EDITED, isEdited);
		values.put(USER, user);
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * Deletes the contact with this id, or the contact holding this e-mail.
	 */
	public void deleteContact(String contactIdOrEmail) {
		getWritableDatabase().delete(TABLE_NAME, USER + " = ? AND (" + CONTACT_ID + " = ? OR " + CONTACT_ID
				+ " IN (SELECT " + CONTACT_ID + " FROM " + TABLE_NAME + " WHERE " + USER + " = ? AND " + EMAIL
				+ " = ?))", new String[]{user, contactIdOrEmail, user, contactIdOrEmail});
	}

	public void deleteContactWhere(String where) {
		getWritableDatabase().delete(TABLE_NAME, USER + " = ? AND (" + where + ")", new String[]{user});
	}

	public void update(String contactID, ContentValues values) throws IOException {
		getWritableDatabase().update(TABLE_NAME, values, USER + " = ? AND " + CONTACT_ID + " = ?",
				new String[]{user, contactID});
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
}
