/*
 * Base for SQLCipher-encrypted databases. It lazily opens one writable connection with a password
 * that is decrypted from the account password and cached in a static field shared by all
 * instances. getSqlDatabase opens that connection off the main thread, then waits until no other
 * thread holds the database lock. The static delete and password methods remove the file and clear
 * or replace the cached password, so the next open uses it.
 */
package cz.branelix.android.phonelix.database;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

abstract public class PhonelixDatabaseSuperClassCrypted extends SQLiteOpenHelper {

	protected final Context context;

	/**
	 * Static, so one password serves every instance until nullPassword or setPswForDB replaces it.
	 */
	private static String pswForDB;

	private SQLiteDatabase sqlDatabase;

	private final String dbName;

	protected final String user;

	private static final String TAG = "PhonelixDatabaseSuperClassCrypted";

	public static void setPswForDB(String pswForDB) {
		PhonelixDatabaseSuperClassCrypted.pswForDB = pswForDB;
	}

	public static void nullPassword() {
		pswForDB = null;
	}

	public PhonelixDatabaseSuperClassCrypted(Context context, String dbName, SQLiteDatabase.CursorFactory factory) {
		// Version 70 matches PhonelixDatabaseSuperClass.dbVersion; a file stored at a lower
		// version triggers onUpgrade.
		super(context, dbName, factory, 70);

		// The native SQLCipher libraries must be loaded before any database is opened.
		SQLiteDatabase.loadLibs(context);

		this.context = context;
		this.dbName = dbName;
		user = PhonelixAcountService.getUserEmail(context);

	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public static void createTable(SQLiteDatabase db, String tableName, String creatorName) {
		// creatorName is concatenated directly after the table name, so it must begin with "(".
		db.execSQL("CREATE TABLE " + tableName + creatorName);
	}

	public static void dropAndCreateTable(SQLiteDatabase db, String tableName, String creatorName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		createTable(db, tableName, creatorName);
	}

	public SQLiteDatabase getSqlDatabase() {

		// The main-thread check and the password lookup only run when a new connection is needed;
		// an already open connection is returned on any thread.
		if (sqlDatabase == null || !sqlDatabase.isOpen()) {

			checkOnMainThreadExcception();

			Log.d(TAG, "getSqlDatabase");
			if (sqlDatabase != null) {
				// waits until other transactions finish
				waitForunlockDb(sqlDatabase);
			}

			sqlDatabase = getWritableDatabase(getPassword());
		}

		// Loops, logging each pass, until SQLCipher reports no lock held by another thread.
		waitForunlockDb(sqlDatabase);

		return sqlDatabase;

	}

	@Override
	public synchronized void close() {
		closeDb();
		super.close();
	}

	public void closeDb() {
		// close only if the database exists
		if (sqlDatabase != null) {
			sqlDatabase.close();
		}
	}

	private void waitForunlockDb(SQLiteDatabase database) {

		while (database.isDbLockedByOtherThreads()) {
			Log.v(TAG, "waitForunlockDb");
		}

	}

	private void checkOnMainThreadExcception() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Opening the database on the UI thread raises DatabaseOperationOnMainThreadException.
			throw new DatabaseOperationOnMainThreadException();
		}
	}

	/*
	 * heslo k databazi se desifruje z hesla uctu a drzi se v pameti
	 */
	protected String getPassword() {
		if (pswForDB == null) {// pokud mi chybi nastavim to heslo
			String encryptedPasswordFromAccount = getEncryptedPasswordFromAccount();
			pswForDB = PhonelixEnryption.decryptPassword(context, encryptedPasswordFromAccount);
		}

		return pswForDB;
	}

	public static void changePassword(Context context, String dbName, String newPassword) {
		// The file is deleted and the new password is set, so the next open creates an empty
		// database encrypted with newPassword; existing data is not re-encrypted.
		deleteDB(context, dbName);
		setPswForDB(newPassword);
	}

	protected void deleteDB(String dbName) {
		closeDb();
		deleteDB(context, dbName);
	}

	protected static void deleteDB(Context context, String dbName) {
		File file = context.getDatabasePath(dbName);

		// Clearing the password makes getPassword decrypt it from the account again on the next
		// open.
		nullPassword();

		Log.i(TAG, "deleteDB result: " + (file.delete()));
	}

	private String getEncryptedPasswordFromAccount() {
		AccountManager accountManager = AccountManager.get(context);
		Account account = PhonelixAcountService.acountInfo(accountManager);
		// if account does not exist, should be crash
		if (account == null) {
			// Without an account there is nowhere to get the password from, so opening the
			// database fails with this exception.
			throw new IllegalStateException("Can get account information");
		}

		return accountManager.getPassword(account);
	}

}
