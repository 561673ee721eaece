package cz.branelix.android.phonelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.superclass.ContactManager;

import java.io.IOException;

/**
 * The app's own contacts (contact_table): one row per number or e-mail of a contact, rows of the
 * current account only. Numbers are stored as '1' + number.
 */
public class ContactDatabase extends PhonelixDatabaseSuperClass {

	public static final String DATABASE_NAME = "PhonelixContacts";

	private static final String TABLE_CREATOR = "(" + ContactManager.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ContactManager.CONTACT_ID + " STRING NOT NULL," + ContactManager.NAME + " STRING,"
			+ ContactManager.NUMBER + " STRING," + ContactManager.TYPE + " INTEGER," + ContactManager.PHOTO_ID + " STRING,"
			+ ContactManager.EMAIL + " STRING," + ContactManager.IS_SIP_NUMBER + " BOOLEAN,"
			+ ContactManager.USER + " STRING NOT NULL," + ContactManager.CONTACT_TYPE + " STRING NOT NULL,"
			+ ContactManager.IS_EDITED + " BOOLEAN NOT NULL);";

	public ContactDatabase(Context context) {
		super(context, DATABASE_NAME, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ContactManager.URI + TABLE_CREATOR);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ContactManager.URI);
		onCreate(db);
	}

	public void databaseOperation(String contactID, String name, String number, String email, Integer type,
			String photoID, Boolean isSip, PhonelixContactType contactType) {
		databaseOperation(contactID, name, number, email, type, photoID, isSip, contactType, false);
	}

	public void databaseOperation(String contactID, String name, String number, String email, int type,
			String photoID, Boolean isSip, PhonelixContactType contactType, boolean isEdited) {
		ContentValues values = new ContentValues();
		values.put(ContactManager.CONTACT_ID, contactID);
		values.put(ContactManager.NAME, name);
		values.put(ContactManager.NUMBER, "1" + number);
		values.put(ContactManager.TYPE, type);
		values.put(ContactManager.PHOTO_ID, photoID);
		values.put(ContactManager.EMAIL, email);
		values.put(ContactManager.IS_SIP_NUMBER, isSip);
		values.put(ContactManager.USER, user);
		values.put(ContactManager.CONTACT_TYPE, contactType.toString());
		values.put(ContactManager.IS_EDITED, isEdited);
		getWritableDatabase().insert(ContactManager.URI, null, values);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public void update(String contactID, ContentValues values) throws IOException {
		getWritableDatabase().update(ContactManager.URI, values, USER + " = ? AND " + ContactManager.CONTACT_ID + " = ?",
				new String[]{user, contactID});
	}

	public void deleteContact(String contactID) {
		getWritableDatabase().delete(ContactManager.URI, USER + " = ? AND " + ContactManager.CONTACT_ID + " = ?",
				new String[]{user, contactID});
	}

	public void deleteContactWhere(String where) {
		getWritableDatabase().delete(ContactManager.URI, USER + " = ? AND (" + where + ")", new String[]{user});
	}
}
