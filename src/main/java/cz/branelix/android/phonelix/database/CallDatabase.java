package cz.branelix.android.phonelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import cz.branelix.android.phonelix.activities.profile.setting.SettingActivity;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixNumberConvertor;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.phonelix.callhistory.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Call history. The app's calls live in _PhonelixHistory with number and name stored as '1' +
 * value; with history synchronisation on (pref historySynch) they are copied into the phone's
 * call log (the main database), and the lists read the call log instead.
 */
public class CallDatabase {

	private static final String TAG = "CallDatabase";

	public static final String TABLE_NAME = "_PhonelixHistory";

	public static final String CALL_ID = PhonelixDatabase.CALL_ID;
	public static final String NUMBER = PhonelixDatabase.NUMBER;
	public static final String NAME = PhonelixDatabase.NAME;
	public static final String TIME = PhonelixDatabase.TIME;
	public static final String IS_READ = PhonelixDatabase.IS_READ;
	public static final String IS_IN_PUBLIC_HISTORY = PhonelixDatabase.IS_IN_PUBLIC_HISTORY;
	public static final String CALL_TYPE = PhonelixDatabase.CALL_TYPE;
	public static final String DURATION = PhonelixDatabase.DURATION;

	private static final String ORDER = TIME + " DESC";
	private static final String[] COLUMNS = {CALL_ID, NUMBER, NAME, CALL_TYPE, DURATION, TIME, IS_READ};
	private final Uri URI_CALL_LOG = CallLog.Calls.CONTENT_URI;

	private final Context context;
	private final SharedPreferences preferences;
	private final PhonelixDatabase phonelixDatabase;

	public CallDatabase(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
		phonelixDatabase = PhonelixDatabase.getInstance(context);
	}

	public boolean isSycnch() {
		return preferences.getBoolean(SettingActivity.HISTORY_SYNCH_KEY, false);
	}

	public Cursor getData() {
		return query(null, null);
	}

	/**
	 * Calls of the app newer than time.
	 */
	public Cursor getData(long time) {
		return phonelixDatabase.getSqlDatabase().query(TABLE_NAME, COLUMNS, TIME + " > ?",
				toArgs(String.valueOf(time)), null, null, ORDER);
	}

	/**
	 * Calls older than time, the next page below the list.
	 */
	public Cursor getDateForLoading(long time) {
		return query(TIME + " < ?", toArgs(String.valueOf(time)));
	}

	public Cursor getDataForNumber(String number) {
		ArrayList<String> numbers = new ArrayList<>();
		numbers.add(number);
		return getDataForNumbers(numbers);
	}

	public Cursor getDataForNumbers(ArrayList<String> numbers) {
		String[] args = new String[numbers.size()];
		StringBuilder where = new StringBuilder(NUMBER + " IN (");
		for (int i = 0; i < args.length; i++) {
			args[i] = storedNumber(numbers.get(i));
			where.append(i == 0 ? "?" : ",?");
		}
		return query(where.append(")").toString(), args);
	}

	/**
	 * Time from which the server's call history is still to be loaded: just after the newest call
	 * stored, or 0 when there is none.
	 */
	public long getLastSynchWithIntenertRecord() {
		Cursor cursor = phonelixDatabase.getSqlDatabase().query(TABLE_NAME, new String[]{"MAX(" + TIME + ")"}, null, null, null, null, null);
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the server's calls between from and to (ms); copies them into the call log when the
	 * history is synchronised.
	 */
	public void synchOnlineDatabWithDatabase(long from, long to) throws Exception {
		List<? extends Call> calls = new WpServices(context).getCallHistory(from, to);
		boolean synch = isSycnch() && PhonelixPermision.checkPhonePermision(context);
		for (Call call : calls) {
			CallRecord record = CallRecord.convertToCallRecord(call);
			record.setName(call.getName());
			record.setIsRead(true);
			long id = putData(record, synch);
			if (synch) {
				putDataInToMainDatabaze(record);
			}
			Log.d(TAG, "synchOnlineDatabWithDatabase id: " + id);
		}
	}

	private long putData(CallRecord record, boolean isInPublicHistory) {
		ContentValues values = new ContentValues();
		values.put(NUMBER, '1' + PhonelixNumberConvertor.getNumberWithPrefixx(record.getNumber()));
		values.put(NAME, '1' + (record.getName() == null ? "" : record.getName()));
		values.put(CALL_TYPE, record.getType());
		values.put(DURATION, record.getDuration() == null ? 0 : record.getDuration());
		values.put(TIME, record.getTime());
		values.put(IS_READ, record.isRead());
		values.put(IS_IN_PUBLIC_HISTORY, isInPublicHistory);
		return phonelixDatabase.getSqlDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * Calls of the app not yet copied into the call log.
	 */
	public Cursor getUnSynchData() {
		return phonelixDatabase.getSqlDatabase().query(TABLE_NAME, COLUMNS, IS_IN_PUBLIC_HISTORY + " = 0",
				null, null, null, TIME);
	}

	/**
	 * Writes the call into the phone's call log.
	 */
	public void putDataInToMainDatabaze(CallRecord record) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, PhonelixNumberConvertor.getNumberWithPrefixx(record.getNumber()));
		values.put(CallLog.Calls.CACHED_NAME, record.getName());
		values.put(CallLog.Calls.TYPE, record.getType());
		values.put(CallLog.Calls.DATE, record.getTime());
		values.put(CallLog.Calls.DURATION, record.getDuration() == null ? 0 : record.getDuration());
		values.put(CallLog.Calls.IS_READ, record.isRead());
		context.getContentResolver().insert(URI_CALL_LOG, values);
	}

	public void updata(int id, boolean isRead, boolean isInPublicHistory) {
		ContentValues values = new ContentValues();
		values.put(IS_READ, isRead);
		values.put(IS_IN_PUBLIC_HISTORY, isInPublicHistory);
		phonelixDatabase.getSqlDatabase().update(TABLE_NAME, values, CALL_ID + " = ?", toArgs(String.valueOf(id)));
	}

	public void setItemShowed(int id) {
		ContentValues values = new ContentValues();
		values.put(IS_READ, true);
		if (isSycnch()) {
			context.getContentResolver().update(URI_CALL_LOG, values, CALL_ID + " = ?", toArgs(String.valueOf(id)));
		} else {
			phonelixDatabase.getSqlDatabase().update(TABLE_NAME, values, CALL_ID + " = ?", toArgs(String.valueOf(id)));
		}
	}

	public void deleteItem(int id) {
		if (isSycnch()) {
			context.getContentResolver().delete(URI_CALL_LOG, CALL_ID + " = ?", toArgs(String.valueOf(id)));
		} else {
			phonelixDatabase.getSqlDatabase().delete(TABLE_NAME, CALL_ID + " = ?", toArgs(String.valueOf(id)));
		}
	}

	/**
	 * Deletes the app's call history.
	 */
	public void delete() {
		phonelixDatabase.getSqlDatabase().delete(TABLE_NAME, null, null);
	}

	private Cursor query(String where, String[] args) {
		if (isSycnch()) {
			if (!PhonelixPermision.checkPhonePermision(context)) {
				return new ZeroCursor();
			}
			Cursor cursor = context.getContentResolver().query(URI_CALL_LOG, COLUMNS, where, args, ORDER);
			return cursor != null ? cursor : new ZeroCursor();
		}
		return phonelixDatabase.getSqlDatabase().query(TABLE_NAME, COLUMNS, where, args, null, null, ORDER);
	}

	/**
	 * Numbers are kept as in the call log when synchronised, else as '1' + number.
	 */
	private String storedNumber(String number) {
		String formated = PhonelixNumberConvertor.getNumberWithPrefixx(number);
		return isSycnch() ? formated : '1' + formated;
	}

	private static String[] toArgs(String... args) {
		return args;
	}
}
