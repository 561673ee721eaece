/*
 * Reads and writes chat messages in two stores: the device's SMS content provider and a local
 * SQLCipher table, _PhonelixSMS, reached through the shared PhonelixDatabase. Query methods build
 * a WHERE string and then call getContextResolverCursor for device SMS or a getCursor overload for
 * the local table. Both honour isSMSEnable: the provider path returns a ZeroCursor, and the local
 * path limits rows to addresses containing "@". New messages go through putData, which first trims
 * the table to maxCount rows, stores addresses in the form built by storedAddress, and links media
 * messages to UrlParamsDatabase by URL or message id. Lists of skipped records become extra
 * exclusion clauses, and their "?" placeholders must line up with the arguments built by
 * getArgsForSendSMS.
 */
package cz.branelix.android.phonelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony.Sms;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.items.record.GroupChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixNumberConvertor;
import cz.branelix.android.phonelix.other.PhonelixPermision;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance keeps its own preferences and UrlParamsDatabase but shares the PhonelixDatabase
 * singleton, so the synchronized methods serialise calls on the same instance only.
 */
public class MessageDatabase {

	/**
	 * The _id column is the key of local rows, the value matched by update and deleteItem, and
	 * what getWhereIds excludes for skipped records.
	 */
	public static final String MSG_ID = BaseColumns._ID;

	private static final String TAG = "MessageDatabase";

	private final Uri URI_SMS = Sms.CONTENT_URI;
	/**
	 * Newest first; used for every provider query and as the default order of local queries, so
	 * the last row of such a cursor is the oldest.
	 */
	private final String STR_ORDER = Sms.DATE + " DESC";

	public static final String THREAD_ID = Sms.THREAD_ID;

	public static final String ADDRESS = Sms.ADDRESS;
	public static final String BODY = Sms.BODY;
	public static final String TIME = Sms.DATE;
	public static final String TYPE = Sms.TYPE;
	public static final String IS_MSG_READ = Sms.READ;

	public static final String NAME = "display_name";
	public static final String FILE_PATH = "_filaPath";
	public static final String URL_PATH = "_urlPath";

	public static final String TABLE_NAME = "_PhonelixSMS";

	public static final int MESSAGE_TYPE_ALL = 0;
	public static final int MESSAGE_TYPE_INBOX = Sms.MESSAGE_TYPE_INBOX;
	public static final int MESSAGE_TYPE_SEND = Sms.MESSAGE_TYPE_SENT;

	/**
	 * Local-only kinds stored in the same TYPE column as the provider's inbox and sent values.
	 * 100–104 are the send variants and 200–204 the inbox variants of the same five kinds;
	 * shouldHaveChatUriParams gives url params to all of them except 100 and 200.
	 */
	public static final int MESSAGE_TYPE_SEND_PHONELIX = 100;
	public static final int MESSAGE_TYPE_SEND_IMAGE_PHONELIX = 101;
	public static final int MESSAGE_TYPE_SEND_FILE_PHONELIX = 102;
	public static final int MESSAGE_TYPE_SEND_VOICE_MSG_PHONELIX = 103;
	public static final int MESSAGE_TYPE_SEND_LOCATION = 104;
	public static final int MESSAGE_TYPE_INBOX_PHONELIX = 200;
	public static final int MESSAGE_TYPE_INBOX_IMAGE_PHONELIX = 201;
	public static final int MESSAGE_TYPE_INBOX_FILE_PHONELIX = 202;
	public static final int MESSAGE_TYPE_INBOX_VOICE_MSG_PHONELIX = 203;
	public static final int MESSAGE_TYPE_INBOX_LOCATION = 204;

	public static final String SYNCH_ID = "synch_id";
	public static final String MSG_STATUS = "msgStats";
	/**
	 * Row cap for the local table; deleteOldMsgs enforces it before each insert and
	 * canMaxCacheTime checks against it.
	 */
	private final int maxCount = 10000;
	public static final String GROUP_ADDRESS = "group_address";
	/**
	 * A value of '1' marks a row as synchronised; getLastSynchTime and getAllUnSynchItems filter
	 * on it.
	 */
	public static final String IS_SYCNH_WITH_SERVER = "_isSycnchWithServer";

	private final Context context;
	SharedPreferences preferences;
	PhonelixDatabase phonelixDatabase;
	UrlParamsDatabase urlParamsDatabase;

	/**
	 * The preferences file is named after the current account's e-mail, so isSMSEnable reads a
	 * per-account setting.
	 */
	public MessageDatabase(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(
				PhonelixAcountService.getUserEmail(context),
				Context.MODE_PRIVATE);
		phonelixDatabase = PhonelixDatabase.getInstance(context);
		urlParamsDatabase = new UrlParamsDatabase(context);
	}

	/**
	 * Check max cache time for messafes.
	 * 
	 * @param time
	 *            in ms
	 * @return true if is time in the rage for delete msgs
	 */
	public final boolean canMaxCacheTime(final long time) {
		// Only when the local table holds more than 10000 rows is the time compared, against the
		// oldest row, which is last in the newest-first cursor. Example: 10001 rows with the
		// oldest at 5000 gives true for time 6000 and false for 4000. At or below the cap the
		// result stays true.
		boolean result = true;
		Cursor cursor = getPhonelixMsgs(
				PhonelixAcountService.getUserEmail(context), 0);
		if (cursor.getCount() > maxCount) {
			cursor.moveToLast();
			result = time > cursor.getLong(cursor.getColumnIndex(TIME));
		}
		cursor.close();
		return result;
	}

	public Cursor getSms(final long time) {
		// Strictly newer than time; the timestamp is inlined as a quoted literal rather than
		// bound.
		String where = TIME + " > '" + time + "'";
		return getContextResolverCursor(where);
	}

	public Cursor getSmsLoading(long time) {
		String where = TIME + " > '" + time + "'";
		return getContextResolverCursor(where);
	}

	public Cursor getSms(String searchText, long time) {
		if (!isSMSEnable()) {
			return new ZeroCursor();
		}
		// Builds up to four spellings of the search text as a phone number (with prefix, without
		// it, and each with spaces) so an exact address match works whichever format the provider
		// stored. The raw text is a fifth candidate and also feeds the body LIKE pattern.
		String formatedNumber = PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText.replace(" ", ""));
		String formatedNumber2 = PhonelixNumberConvertor
				.getNumberWithoutPrefixx(context, formatedNumber);
		String formatedNumber3 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber2, false);
		String formatedNumber4 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber, true);
		// The time filter is ANDed with the whole parenthesised OR group, so it restricts every
		// alternative.
		String where = TIME + " > '" + time + "' AND (" + BODY
				+ " LIKE ? OR " + ADDRESS + "= ? OR " + ADDRESS
				+ "= ? OR " + ADDRESS + "= ? OR " + ADDRESS + "= ? OR "
				+ ADDRESS + "= ?)";
		return getContextResolverCursor(where, toArgs("%" + searchText
				+ "%", formatedNumber, formatedNumber2, formatedNumber3,
				formatedNumber4, searchText));
	}

	public Cursor getSearchSMS(String searchText, long time) {
		if (!isSMSEnable()) {
			return new ZeroCursor();
		}
		String formatedNumber = PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText.replace(" ", ""));
		String formatedNumber2 = PhonelixNumberConvertor
				.getNumberWithoutPrefixx(context, formatedNumber);
		String formatedNumber3 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber2, false);
		String formatedNumber4 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber, true);
		// Same candidates as getSms(String, long), but each is wrapped in % and compared with
		// LIKE, so partial numbers and substrings also match.
		String where = TIME + " > '" + time + "' AND (" + BODY
				+ " LIKE ? OR " + ADDRESS + " LIKE ? OR " + ADDRESS
				+ " LIKE ? OR " + ADDRESS + " LIKE ? OR " + ADDRESS
				+ " LIKE ? OR " + ADDRESS + " LIKE ?)";
		return getContextResolverCursor(where, toArgs("%" + searchText
				+ "%", "%" + formatedNumber + "%", "%" + formatedNumber2
				+ "%", "%" + formatedNumber3 + "%", "%" + formatedNumber4
				+ "%", "%" + searchText + "%"));
	}

	/**
	 * Returns all sms messages that match the given search term and are newer
	 * than the given time.
	 * 
	 * @param skipedRecrods
	 * @param searchText
	 * @param time
	 * @return
	 */
	public Cursor getSms(final ArrayList<Record> skipedRecrods,
			String searchText, long time) {
		if (!isSMSEnable()) {
			return new ZeroCursor();
		}
		String formatedNumber = PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText.replace(" ", ""));
		String formatedNumber2 = PhonelixNumberConvertor
				.getNumberWithoutPrefixx(context, formatedNumber);
		String formatedNumber3 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber2, false);
		String formatedNumber4 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber, true);
		/**
		 * Several sms can be received from the same user - it has the same
		 * thread_id, so we need to check for thread_id, we don't want to skip
		 * all message from this user.
		 */
		String where = "";
		// An empty list would make getWhere return an empty string and leave a dangling leading
		// AND, so the skipped case builds its clause separately.
		if (skipedRecrods.size() > 0) {
			where = getWhere(skipedRecrods);
			where += " AND " + TIME + " > '" + time + "' AND (" + BODY
					+ " LIKE ? OR " + ADDRESS + "= ? OR " + ADDRESS
					+ "= ? OR " + ADDRESS + "= ? OR " + ADDRESS + "= ? OR "
					+ ADDRESS + "= ?)";
		} else {
			where = TIME + " > '" + time + "' AND (" + BODY
					+ " LIKE ? OR " + ADDRESS + "= ? OR " + ADDRESS
					+ "= ? OR " + ADDRESS + "= ? OR " + ADDRESS + "= ? OR "
					+ ADDRESS + "= ?)";
		}
		return getContextResolverCursor(where, toArgs("%" + searchText
				+ "%", formatedNumber, formatedNumber2, formatedNumber3,
				formatedNumber4, searchText));
	}

	/**
	 * Search the device sms messages by body text or phone number.
	 * 
	 * @param searchText
	 *            - text or phone number
	 * @return cursor to message table in device: cursor contains msgs whose
	 *         body or phone number matches the search text
	 */
	public Cursor getSearchSMS(final ArrayList<Record> skipedRecords,
			String searchText, long time) {
		// SMS availability is checked only inside getContextResolverCursor, after the number
		// conversions have run.
		String formatedNumber = PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText.replace(" ", ""));
		String formatedNumber2 = PhonelixNumberConvertor
				.getNumberWithoutPrefixx(context, formatedNumber);
		String formatedNumber3 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber2, false);
		String formatedNumber4 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber, true);
		String where = "";
		if (skipedRecords.size() > 0) {
			where = getWhere(skipedRecords);
			where += " AND " + TIME + " > '" + time + "' AND (" + BODY
					+ " LIKE ? OR " + ADDRESS + " LIKE ? OR " + ADDRESS
					+ " LIKE ? OR " + ADDRESS + " LIKE ? OR " + ADDRESS
					+ " LIKE ? OR " + ADDRESS + " LIKE ?)";
		} else {
			where = TIME + " > '" + time + "' AND (" + BODY
					+ " LIKE ? OR " + ADDRESS + " LIKE ? OR " + ADDRESS
					+ " LIKE ? OR " + ADDRESS + " LIKE ? OR " + ADDRESS
					+ " LIKE ? OR " + ADDRESS + " LIKE ?)";
		}
		return getContextResolverCursor(where, toArgs("%" + searchText
				+ "%", "%" + formatedNumber + "%", "%" + formatedNumber2
				+ "%", "%" + formatedNumber3 + "%", "%" + formatedNumber4
				+ "%", "%" + searchText + "%"));
	}

	public Cursor getSms(final ArrayList<Record> skipedRecrods,
			final long time) {
		String where = "";
		// Excludes every thread that has a skipped record, then keeps rows newer than time.
		if (skipedRecrods.size() > 0) {
			where = getWhere(skipedRecrods);
			where += " AND " + TIME + " > '" + time + "'";
		} else {
			where = TIME + " > '" + time + "'";
		}
		return getContextResolverCursor(where);
	}

	public Cursor getSms(final ArrayList<Record> skipedRecrods,
			final long timeAfter, final long timeBefore) {
		String where = "";
		// Both bounds are exclusive: a message stamped exactly timeAfter or timeBefore is left
		// out.
		if (skipedRecrods.size() > 0) {
			where = getWhere(skipedRecrods);
			where += " AND " + TIME + " > '" + timeAfter + "' AND " + TIME
					+ " < '" + timeBefore + "'";
		} else {
			where = TIME + " > '" + timeAfter + "' AND " + TIME + " < '"
					+ timeBefore + "'";
		}
		return getContextResolverCursor(where);
	}

	public Cursor getSmsUnread(final ArrayList<Record> skipedRecrods,
			final long time) {
		String where = "";
		// Unread provider messages older than time, outside the skipped threads.
		if (skipedRecrods.size() > 0) {
			where = getWhere(skipedRecrods);
			where += " AND " + TIME + " < '" + time + "' AND " + IS_MSG_READ
					+ " == '0'";
		} else {
			where = TIME + " < '" + time + "' AND " + IS_MSG_READ + " == '0'";
		}
		return getContextResolverCursor(where);
	}

	public Cursor getSms(final Integer threadId) {
		// All provider messages of one thread, newest first; a null threadId is inlined as the
		// text 'null'.
		String where = THREAD_ID + " = '" + threadId + "'";
		return getContextResolverCursor(where);
	}

	public Cursor getSms(final Integer threadId, final long time) {
		String where = THREAD_ID + " = '" + threadId + "' AND " + TIME
				+ " > '" + time + "'";
		return getContextResolverCursor(where);
	}

	public Cursor getSms(String searchText) {
		if (!isSMSEnable()) {
			return new ZeroCursor();
		}
		String formatedNumber = PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText.replace(" ", ""));
		String formatedNumber2 = PhonelixNumberConvertor
				.getNumberWithoutPrefixx(context, formatedNumber);
		String formatedNumber3 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber2, false);
		String formatedNumber4 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber, true);
		// No time bound, and the whole condition is a single OR chain over the body and the five
		// address candidates.
		String where = BODY + " LIKE ? OR " + ADDRESS + "= ? OR " + ADDRESS
				+ "= ? OR " + ADDRESS + "= ? OR " + ADDRESS + "= ? OR "
				+ ADDRESS + "= ?";
		return getContextResolverCursor(where, toArgs("%" + searchText
				+ "%", formatedNumber, formatedNumber2, formatedNumber3,
				formatedNumber4, searchText));
	}

	public Cursor getPhonelixMsgs(final int msgId) {
		// Local lookup by _id; when SMS is disabled, checkIfIsSMSEnable still appends the "@"
		// address restriction.
		String where = MSG_ID + " == '" + msgId + "'";
		return getCursor(where);
	}

	public Cursor getPhonelixMsgs(final String userMail, final long time) {
		// Filters by time only, newest first.
		String where = TIME + " > '" + time + "'";
		return getCursor(where);
	}

	/**
	 * Select all message - no restrictions
	 * 
	 * @param accountName
	 *            - nickname: account name
	 * @param number
	 *            user + domain
	 * @return MSGs sorted by Time(firts latest)
	 */
	public Cursor getPhonelixMsgs(final String accountName, final String number) {
		// Covers everything from 0 up to the current moment, with both bounds exclusive.
		return getPhonelixMsgs(accountName, number, 0,
				System.currentTimeMillis());
	}

	/**
	 * Select messages data since param time.
	 * 
	 * @param accountName
	 *            - nickname: account name
	 * @param time
	 *            timestamp in ms. return up to current time
	 * @param skiped
	 *            skiped msgs - e.g. loaded msgs
	 * @return cursor with msgs
	 */
	public Cursor getPhonelixMsgs(final String accountName,
			final String number, final long time,
			final ArrayList<Record> skiped) {
		return getPhonelixMsgs(accountName, number, time,
				System.currentTimeMillis(), skiped, false);
	}

	/**
	 * Select messages data between the two times.
	 * 
	 * @param accountName
	 *            - nickname: account name
	 * @param after
	 *            timestamp in ms
	 * @param before
	 *            timestamp in ms
	 * @return cursor with msgs
	 */
	public Cursor getPhonelixMsgs(final String accountName,
			final String number, final long after, final long before) {
		return getPhonelixMsgs(accountName, number, after, before, null, false);
	}

	public Cursor getPhonelixMsgs(final String accountName,
			final String number, final long after, final long before,
			final boolean groupByThread) {
		return getPhonelixMsgs(accountName, number, after, before, null,
				groupByThread);
	}

	/**
	 * Select all msg for adress.
	 * 
	 * @param number
	 *            phone number without prefix.
	 * @return cursor contains all msgs for one adress order by time.
	 */
	public Cursor getPhonelixMsgs(final String accountName,
			final String number, final long timeAfter, final long timeBefore,
			ArrayList<Record> skiped, boolean groupByThread) {
		// The form getContentValues stores. For example, "1234567" becomes "11234567".
		String num = storedAddress(number);
		// The address is bound as an argument while the times are inlined as bare numbers. Both
		// bounds are exclusive.
		String wherey = ADDRESS + "= ? AND " + TIME + " > "
				+ timeAfter + " AND " + TIME + " < " + timeBefore;
		if (skiped != null && skiped.size() > 0) {
			// Skipped records are excluded by _id, so other messages in the same thread still
			// appear.
			wherey += " AND " + getWhereIds(skiped);
		}
		if (groupByThread) {
			// Grouping by thread id returns one row per thread instead of every message.
			return getCursor(wherey, THREAD_ID, null, toArgs(num));
		} else {
			return getCursor(wherey, toArgs(num));
		}
	}

	public Cursor getWaitForSendMessages() {
		// Messages still waiting to be sent, ordered oldest first because TIME is passed without
		// DESC.
		String where = MSG_STATUS + " = '"
				+ PhonelixMessageStatus.WAIT_FOR_SEND + "'";
		return getCursor(where, TIME);
	}

	/**
	 * Get last message in each thread - used in message list.
	 * 
	 * @param myId
	 *            - unusable
	 * @param time
	 *            time timestamp in ms
	 * @return cursor containts last msg in each thread order by time.
	 */
	public Cursor getPhonelixMsgsGroupByThreadId(final String myId,
			final long time) {
		// One row per thread newer than time; no ORDER BY is passed.
		String wherey = TIME + " > '" + time + "'";
		return getCursor(wherey, THREAD_ID, null);
	}

	public Cursor getPhonelixMsgsGroupByThreadId(final String myId,
			final ArrayList<Record> skiped, final long time) {
		// Starts at 0, so only the upper time bound limits the result.
		return getPhonelixMsgsGroupByThreadId(myId, skiped, 0, time);
	}

	public Cursor getPhonelixMsgsGroupByThreadId(final String myId,
			final ArrayList<Record> skiped, final long timeAfter,
			final long timeBefore) {
		String wherey = "";
		if (skiped.size() > 0) {
			// getWhereForSendSMS emits one "address != ?" per skipped record, and
			// getArgsForSendSMS supplies their stored-form addresses in the same order. With an
			// empty list the argument array is empty as well.
			wherey = getWhereForSendSMS(skiped);
			wherey += " AND " + TIME + " > '" + timeAfter + "' AND " + TIME
					+ " < '" + timeBefore + "'";
		} else {
			wherey = TIME + " > '" + timeAfter + "' AND " + TIME + " < '"
					+ timeBefore + "'";
		}
		return getCursor(wherey, THREAD_ID, null, getArgsForSendSMS(skiped));
	}

	public Cursor getPhonelixMsgsGroupByThreadIdAndUnread(final String myId,
			final ArrayList<Record> skiped, final long time) {
		String wherey = "";
		if (skiped.size() > 0) {
			// Unread local messages older than time, one row per thread, excluding the addresses
			// of the skipped records.
			wherey = getWhereForSendSMS(skiped);
			wherey += " AND " + TIME + " < '" + time + "' AND " + IS_MSG_READ
					+ " == '0'";
		} else {
			wherey = TIME + " < '" + time + "' AND " + IS_MSG_READ + " == '0'";
		}
		return getCursor(wherey, THREAD_ID, null, getArgsForSendSMS(skiped));
	}

	public Cursor getPhonelixMsgsGroupByThreadId(final String myId,
			final String searchText, final ArrayList<Record> skiped,
			final long time) {
		// Prefixing '1' to the normalised number reproduces storedAddress for inputs that are not
		// 7 characters long and contain no "@", so the equality can hit a stored row.
		String adress = '1' + PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText);
		String wherey = "";
		if (skiped.size() > 0) {
			// Placeholder order is body, address, then the skip clauses. This matches
			// getArgsForSendSMS, which places the explicit values before the skipped addresses.
			wherey = "(" + BODY + " LIKE ?" + " OR " + ADDRESS
					+ "= ?) AND " + getWhereForSendSMS(skiped) + " AND "
					+ TIME + " > '" + time + "'";
		} else {
			wherey = "(" + BODY + " LIKE ?" + " OR " + ADDRESS
					+ "= ?) AND " + TIME + " > '" + time + "'";
		}
		return getCursor(wherey, THREAD_ID, null, getArgsForSendSMS(skiped,
				"%" + searchText + "%", adress));
	}

	/**
	 * Search in phonelix messages.
	 * 
	 * @param myId
	 *            - unusable
	 * @param searchText
	 * @param time
	 * @return
	 */
	public Cursor getSearchPhonelixMsgsGroupByThreadID(final String myId,
			final String searchText, final long time) {
		String adress = '1' + PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText);
		// Here the address is matched as a substring, so a partial number still finds its thread.
		String wherey = "(" + BODY + " LIKE ?" + " OR " + ADDRESS
				+ " LIKE ?) AND " + TIME + " > '" + time + "'";
		return getCursor(wherey, THREAD_ID, null, toArgs("%" + searchText
				+ "%", "%" + adress + "%"));
	}

	public Cursor getSearchPhonelixMsgsGroupByThreadID(final String myId,
			final String searchText, final ArrayList<Record> skiped,
			final long time) {
		String adress = '1' + PhonelixNumberConvertor
				.getNumberWithPrefixx(searchText);
		String wherey = "";
		if (skiped.size() > 0) {
			// The skip clauses come after the time literal, but their placeholders still follow
			// the two search placeholders, so the argument order stays correct.
			wherey = "(" + BODY + " LIKE ?" + " OR " + ADDRESS
					+ "= ?) AND " + TIME + " > '" + time + "' AND "
					+ getWhereForSendSMS(skiped);
		} else {
			wherey = "(" + BODY + " LIKE ?" + " OR " + ADDRESS
					+ "= ?) AND " + TIME + " > '" + time + "'";
		}
		return getCursor(wherey, THREAD_ID, null, getArgsForSendSMS(skiped,
				"%" + searchText + "%", adress));
	}

	private String checkIfIsSMSEnable(String where) {
		// With SMS disabled, local queries keep only rows whose address contains "@".
		if (isSMSEnable() == false) {
			where += " AND " + ADDRESS + " LIKE '%@%'";
		}
		return where;
	}

	private Cursor getContextResolverCursor(String where) {
		return getContextResolverCursor(where, null);
	}

	private Cursor getContextResolverCursor(String where,
			String[] selectionArgs) {

		if (isSMSEnable() == false) {
			return new ZeroCursor();
		}
		// All columns are projected; the selection is passed as given with its bound arguments,
		// newest first.
		return context.getContentResolver().query(URI_SMS, null, where,
				selectionArgs, STR_ORDER);
	}

	/**
	 * Every local query overload runs checkIfIsSMSEnable before querying, so the SMS setting
	 * applies to all local reads.
	 */
	private synchronized Cursor getCursor(String where) {
		where = checkIfIsSMSEnable(where);
		Cursor cursor = phonelixDatabase.getSqlDatabase().query(TABLE_NAME,
				null, where, null, null, null, STR_ORDER);
		return cursor;
	}

	private synchronized Cursor getCursor(String where, String orderBy) {
		where = checkIfIsSMSEnable(where);
		Cursor cursor = phonelixDatabase.getSqlDatabase().query(TABLE_NAME,
				null, where, null, null, null, orderBy);
		return cursor;
	}

	private synchronized Cursor getCursor(String where, String group,
			String orderBy) {
		where = checkIfIsSMSEnable(where);
		Cursor cursor = phonelixDatabase.getSqlDatabase().query(TABLE_NAME,
				null, where, null, group, null, orderBy);
		return cursor;
	}

	private synchronized Cursor getCursor(String where,
			String[] selectionArgs) {
		// Default local query: newest first, no grouping.
		return getCursor(where, null, STR_ORDER, selectionArgs);
	}

	private synchronized Cursor getCursor(String where, String group,
			String orderBy, String[] selectionArgs) {
		where = checkIfIsSMSEnable(where);
		Cursor cursor = phonelixDatabase.getSqlDatabase().query(TABLE_NAME,
				null, where, selectionArgs, group, null, orderBy);
		return cursor;
	}

	public Cursor checkNewData(final long lastQueryTime) {
		// Provider messages arriving after the last poll time.
		String where = TIME + " > '" + lastQueryTime + "'";
		return getContextResolverCursor(where);
	}

	public Cursor checkNewData(String email, final long lastQueryTime) {
		String where = TIME + " > '" + lastQueryTime + "'";
		// Local counterpart of the poll; the email argument does not enter the query.
		return getCursor(where);
	}

	public Cursor checkNewUnreadData(final long timeAfter, final long timeBefore) {
		// Unread provider messages strictly inside the window.
		String where = TIME + " > '" + timeAfter + "' AND " + TIME + " < '"
				+ timeBefore + "' AND " + IS_MSG_READ + " == '0'";
		return getContextResolverCursor(where);
	}

	public Cursor checkNewUnreadData(String email, final long timeAfter,
			final long timeBefore) {
		String where = TIME + " > '" + timeAfter + "' AND " + TIME + " < '"
				+ timeBefore + "' AND " + IS_MSG_READ + " == '0'";
		return getCursor(where);
	}

	public long getLastTime() {
		String where = ADDRESS + " LIKE '%@%'";
		// Sorted oldest first, so the last row holds the newest time among e-mail addresses.
		// Returns 0 when no row matches; the finally block closes the cursor even on the early
		// return.
		Cursor cursor = getCursor(where, TIME);
		try {
			if (cursor.moveToLast()) {
				return cursor.getLong(cursor.getColumnIndex(TIME));
			}
		} finally {
			cursor.close();
		}
		return 0;
	}

	public long getLastTime(String adress) {
		// Only '1' is prepended, without prefix normalisation, so adress must already be in the
		// stored form minus its leading '1'.
		Cursor cursor = getCursor(ADDRESS + " = ?", null, TIME,
				toArgs("1" + adress));
		try {
			if (cursor.moveToLast()) {
				return cursor.getLong(cursor.getColumnIndex(TIME));
			}
		} finally {
			cursor.close();
		}
		return 0;
	}

	public long getLastSynchTime() {
		// Same as getLastTime, but counts only rows whose synchronisation flag is '1'.
		String where = ADDRESS + " LIKE '%@%' AND " + IS_SYCNH_WITH_SERVER
				+ " == '1'";
		Cursor cursor = getCursor(where, TIME);
		try {
			if (cursor.moveToLast()) {
				return cursor.getLong(cursor.getColumnIndex(TIME));
			}
		} finally {
			cursor.close();
		}
		return 0;
	}

	public long getLastSynchTime(String adress) {
		String where = ADDRESS + " = ? AND "
				+ IS_SYCNH_WITH_SERVER + " == '1'";
		// Newest synchronised message for one address; adress must be in the same form
		// getLastTime(String) expects.
		Cursor cursor = getCursor(where, null, TIME, toArgs("1" + adress));
		try {
			if (cursor.moveToLast()) {
				return cursor.getLong(cursor.getColumnIndex(TIME));
			}
		} finally {
			cursor.close();
		}
		return 0;
	}

	public Integer getMsgIdBySynchId(final String synchId) {
		Integer result;
		// Returns the first match in newest-first order, or null when no row has that synch id.
		Cursor cursor = getCursor(SYNCH_ID + " == ?", toArgs(synchId));
		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		} else {
			result = null;
		}
		cursor.close();
		return result;
	}

	public Integer getThreadBestID(String adress) {
		int threadID;

		// If the address has no local row, getThreadId throws and the fallback uses one below the
		// most negative local thread id. Example: a lowest id of -7 gives -8, and no negative ids
		// gives 0 - 1 = -1.
		try {
			threadID = getThreadId(PhonelixAcountService
					.getUserEmail(context), adress);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "getThreadID error", e);
			threadID = getLastThreadID() - 1;
		}
		return threadID;
	}

	public Integer getLastThreadID() {
		Integer result;
		// Thread ids below zero are sorted descending, so the last row is the most negative id.
		// Returns 0 when there is none.
		Cursor c = getCursor(THREAD_ID + " < 0", THREAD_ID + " DESC");
		try {
			if (c.moveToLast()) {
				result = c.getInt(c.getColumnIndex(THREAD_ID));
			} else {
				result = 0;
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Find threadID for sms messages.
	 * 
	 * @param adress
	 *            - phone number
	 * @return thread id for phone number or NO_THREAD_ID if sms enable to found
	 *         msgs for this number
	 */
	public Integer getThreadId(final String adress) {
		Integer threadID;
		String adress2 = adress.replace(" ", "");
		// The first row in newest-first order supplies the thread of the latest matching SMS. The
		// fallback value is one that getContentValues refuses for e-mail addresses.
		String formatedNumber = PhonelixNumberConvertor
				.getNumberWithPrefixx(adress2);
		String formatedNumber2 = PhonelixNumberConvertor
				.getNumberWithoutPrefixx(context, formatedNumber);
		String formatedNumber3 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber2, false);
		String formatedNumber4 = PhonelixNumberConvertor
				.convertToNumberWithSpace(formatedNumber, true);

		String where = ADDRESS + "= ? OR " + ADDRESS + "= ? OR " + ADDRESS
				+ "= ? OR " + ADDRESS + "= ?";
		Cursor c = getContextResolverCursor(where, toArgs(formatedNumber,
				formatedNumber2, formatedNumber3, formatedNumber4));
		try {
			if (c.moveToFirst()) {
				threadID = c.getInt(c.getColumnIndex(THREAD_ID));
			} else {
				// no sms found for this number
				threadID = -54000;
			}
		} finally {
			c.close();
		}
		return threadID;
	}

	/**
	 * Find threadID for phonelix messages or sms messages.
	 * 
	 * @param myId
	 * @param address
	 * @return thread id for phone number
	 */
	public Integer getThreadId(final String myId, final String address) {
		Integer threadID;
		// Prefixes '1' without normalising the number. Throws IllegalArgumentException when no
		// local row matches, which getThreadBestID catches.
		String adress = '1' + address;
		Cursor c = getCursor(ADDRESS + "= ?", toArgs(adress));
		try {
			if (c.moveToFirst()) {
				threadID = c.getInt(c.getColumnIndex(THREAD_ID));
			} else {
				throw new IllegalArgumentException("Bad adress: no threadID"
						+ " or NO msg");
			}
		} finally {
			c.close();
		}
		return threadID;
	}

	/**
	 * Insert data to db - if type is chattype put record to urldb, link between
	 * messege and url addres.
	 * 
	 * @param record
	 * @return msg id in msg db
	 */
	public synchronized int putData(final ChatRecord record) {
		// Trimming runs before the insert so the table stays near maxCount.
		deleteOldMsgs();
		SQLiteDatabase mDb = phonelixDatabase.getSqlDatabase();
		ContentValues values = getContentValues(record);
		if (values.size() == 0) {
			return -1;
		}
		Log.i(TAG, "Insered value " + values.toString());
		mDb.insert(TABLE_NAME, null, values);
		// The new id is taken from the last row of an unordered full-table query. It is set on the
		// record before putToUrlParams, because that call falls back to the id when the URL path
		// is null.
		Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null,
				null);
		cursor.moveToLast();
		int id;
		try {
			id = cursor.getInt(cursor.getColumnIndex(MSG_ID));
			// we have to add msg ID to the url params, connections between url,
			// and other imformation
			record.setId(id);
			putToUrlParams(record);
		} finally {
			cursor.close();
		}
		return id;
	}

	/**
	 * True for every type except inbox and sent SMS and plain Phonelix text (100 and 200), so
	 * image, file, voice, location and any other type get url params.
	 */
	public static boolean shouldHaveChatUriParams(final ChatRecord record) {
		return record.getType() != MESSAGE_TYPE_INBOX
				&& record.getType() != MESSAGE_TYPE_SEND
				&& record.getType() != MESSAGE_TYPE_INBOX_PHONELIX
				&& record.getType() != MESSAGE_TYPE_SEND_PHONELIX;
	}

	public void putToUrlParams(ChatRecord record) {
		if (shouldHaveChatUriParams(record)) {
			String url = record.getURLpath();
			// Media without a URL yet are keyed by message id; updateUriParamsId later re-keys the
			// entry to the URL.
			url = url != null ? url : String.valueOf(record.getId());
			putToUrlParams(url, record.getChatRecordUriParams());
		}
	}

	public void putToUrlParams(final String id, final ChatRecordUriParams params) {
		// A null key or null params is ignored without writing anything.
		if (id == null || params == null) {
			return;
		}
		urlParamsDatabase.putData(id, params);
	}

	public void updateUriParamsId(final String id, final String url) {

		// Rejects any url without "http" before writing anything. The row's URL_PATH is updated
		// first, and then the url params entry is renamed from id to url.
		if (!url.contains("http")) {
			throw new IllegalArgumentException(url + " is not alloew as urldId");
		}
		// change id in msg db
		ContentValues values = new ContentValues();
		values.put(URL_PATH, url);
		update(id, values);
		// change id in url db
		urlParamsDatabase.updateItem(id, url);
	}

	private boolean deleteOldMsgs() {
		boolean isDelete = false;
		// Counts local rows from time 0 through the SMS filter. The newest-first cursor is walked
		// backwards from its end to delete the surplus oldest rows. Example: 10003 rows delete the
		// 3 oldest, plus each one's url params entry when its URL_PATH is set.
		Cursor cursor = getPhonelixMsgs(PhonelixAcountService
				.getUserEmail(context), 0);
		if (cursor.getCount() > maxCount) {
			int count = cursor.getCount() - maxCount;
			cursor.moveToLast();
			for (int i = 0; i < count; i++) {
				deleteItem(cursor.getInt(cursor.getColumnIndex(MSG_ID)));
				String urlId;
				if ((urlId = cursor.getString(cursor
						.getColumnIndex(URL_PATH))) != null) {
					urlParamsDatabase.deleteItem(urlId);
				}
				cursor.moveToPrevious();
				isDelete = true;
			}
		}
		cursor.close();
		return isDelete;
	}

	public void update(final ChatRecord record) {
		// Rewrites every column through getContentValues, so the thread-id check there can throw
		// here too.
		ContentValues values = getContentValues(record);
		update(String.valueOf(record.getId()), values);
	}

	public void update(final String id, final PhonelixMessageStatus status) {
		ContentValues values = new ContentValues();
		values.put(MSG_STATUS, status.toString());
		update(id, values);
	}

	public synchronized void update(final String id, final ContentValues values) {
		Log.i(TAG, "Update value " + values.toString());
		SQLiteDatabase mDb = phonelixDatabase.getSqlDatabase();
		// Matches the row by _id bound as an argument; the number of changed rows is only logged.
		int count = mDb.update(TABLE_NAME, values, MSG_ID + " = ?",
				toArgs(id));
		Log.e(TAG, "updated: " + count + " rows");
	}

	public synchronized void setMSgAsDiaplyed(String adress, final long msgTime) {
		// Moves this address's messages from DELIVERED to DISPLAYED when stamped at or before
		// msgTime. Only '1' is prepended, so adress must already be normalised.
		adress = '1' + adress;
		Log.i(TAG, "setMSgAsDiaplyed adress: " + adress);
		SQLiteDatabase mDb = phonelixDatabase.getSqlDatabase();

		ContentValues values = new ContentValues();
		values.put(MSG_STATUS, PhonelixMessageStatus.DISPLAYED.toString());
		mDb.update(TABLE_NAME, values, ADDRESS + " = ? AND "
				+ TIME + " <= '" + msgTime + "' AND " + MSG_STATUS + " = '"
				+ PhonelixMessageStatus.DELIVERED + "'", toArgs(adress));
	}

	/**
	 * Addresses are stored as '1' plus the number. A 7-character address and an e-mail address
	 * are kept unchanged and other numbers are normalised with their prefix. Every lookup by
	 * address rebuilds this form.
	 */
	private static String storedAddress(String address) {
		return '1' + (address.length() != 7 && !address.contains("@") ? PhonelixNumberConvertor
				.getNumberWithPrefixx(address) : address);
	}

	private ContentValues getContentValues(ChatRecord record) {
		ContentValues values = new ContentValues();
		String address = record.getAdress();
		// Group messages are stored under the room address, and the sender's own address goes into
		// GROUP_ADDRESS.
		if (record instanceof GroupChatRecord) {
			address = ((GroupChatRecord) record).getRoomAdress();
			values.put(GROUP_ADDRESS, record.getAdress());
		}
		values.put(ADDRESS, storedAddress(address));
		values.put(SYNCH_ID, record.getMsgSynchId());
		values.put(BODY, record.getBody());
		values.put(TIME, record.getTime());
		values.put(TYPE, record.getType());
		values.put(FILE_PATH, record.getFilePath());
		values.put(URL_PATH, record.getURLpath());
		values.put(IS_MSG_READ, record.isRead());
		values.put(MSG_STATUS, record.getMessageStatus().toString());
		values.put(IS_SYCNH_WITH_SERVER, record.isSynchWithServer());
		// The check runs after the other values are filled. The exception propagates out of
		// putData or update, and the row is not written.
		if (record.getThread_id() == -54000 && address.contains("@")) {
			throw new IllegalArgumentException("Thread id is NO_THREAD_ID "
					+ "and it is not posible");
		}
		values.put(THREAD_ID, record.getThread_id());
		return values;
	}

	private String getWhereIds(ArrayList<Record> skiped) {
		String where = "";
		for (Record r : skiped) {
			// Example: records with ids 5 and 9 give "_id !=5 AND _id !=9".
			final int id = r.getId();
			if (where.length() == 0) {
				where = "_id !=" + id;
			} else {
				where += " AND _id !=" + id;
			}
		}
		return where;
	}

	private String getWhere(ArrayList<Record> skiped) {
		String where = "";
		for (Record r : skiped) {
			// Every element must be a ChatRecord or the cast throws; one thread-id inequality is
			// added per record, so duplicates simply repeat.
			ChatRecord cr = (ChatRecord) r;
			if (where.length() == 0) {
				where = THREAD_ID + " !='" + cr.getThread_id() + "'";
			} else {
				where += " AND " + THREAD_ID + " !='" + cr.getThread_id() + "'";
			}
		}
		return where;
	}

	private String getWhereForSendSMS(ArrayList<Record> skiped) {
		String where = "";
		for (Record r : skiped) {
			ChatRecord cr = (ChatRecord) r;
			// Example: two skipped records give "address !=? AND address !=?". The values come
			// only from getArgsForSendSMS.
			if (where.length() == 0) {
				where = ADDRESS + " !=?";
			} else {
				where += " AND " + ADDRESS + " !=?";
			}
		}
		return where;
	}

	private String[] getArgsForSendSMS(ArrayList<Record> skiped,
			Object... values) {
		// The array is sized for the explicit values plus one address per skipped record. The
		// values come first so they line up with the search placeholders that precede the skip
		// clauses.
		String[] args = new String[values.length + skiped.size()];
		int i = 0;
		for (Object value : values) {
			args[i++] = String.valueOf(value);
		}
		for (Record r : skiped) {
			// Group records use their room address, and the result goes through storedAddress,
			// matching how getContentValues stored the row.
			String address = r instanceof GroupChatRecord ? ((GroupChatRecord) r)
					.getRoomAdress() : ((ChatRecord) r).getAdress();
			args[i++] = storedAddress(address);
		}
		return args;
	}

	private static String[] toArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// String.valueOf turns a null value into the text "null" instead of throwing.
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	public void setThreadIdAsShowed(final Integer threadId) {
		// Marks every local message in the thread as read.
		updateMsgReadStatus(threadId, true);
	}

	public synchronized Cursor getAllUnreadMsg(final int threadId) {
		// Unread local messages of one thread, newest first.
		return getCursor(THREAD_ID + " == '" + threadId + "' AND "
				+ IS_MSG_READ + " == 0");
	}

	public synchronized void updateMsgReadStatus(final int threadId,
			final boolean isReadStatus) {
		Log.i(TAG, "updateMsgReadStatus threadId: " + threadId + " isRead: "
				+ isReadStatus);
		SQLiteDatabase mDb = phonelixDatabase.getSqlDatabase();
		ContentValues values = new ContentValues();
		values.put(IS_MSG_READ, isReadStatus);
		// Applies to all rows of the thread, whatever their current read state.
		mDb.update(TABLE_NAME, values, THREAD_ID + " == '" + threadId + "'",
				null);
	}

	public synchronized void deleteItem(final int id) {
		Log.i(TAG, "deleteItem: " + id);
		SQLiteDatabase mDb = phonelixDatabase.getSqlDatabase();
		// Removes only the message row; deleteOldMsgs removes the matching url params separately.
		mDb.delete(TABLE_NAME, MSG_ID + " = '" + id + "'", null);
	}

	/**
	 * Return all ubsynch items.
	 * 
	 * @return cursor to db with items where is not synch status one
	 */
	public Cursor getAllUnSynchItems() {
		// Rows whose flag is NULL do not satisfy != in SQL, so they are not returned.
		return getCursor(IS_SYCNH_WITH_SERVER + " != '1'");
	}

	public ChatRecordUriParams getUriParams(final String urlId) {
		ChatRecordUriParams urlParams;
		try {
			// Returns null when the lookup throws IllegalArgumentException.
			urlParams = urlParamsDatabase.getUrlParams(urlId);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "getUriParams error", e);
			urlParams = null;
		}
		return urlParams;
	}

	public boolean isSMSEnable() {
		// The per-account "smsEnable" preference defaults to true and must also be backed by the
		// SMS permission check.
		return preferences.getBoolean("smsEnable", true)
				&& PhonelixPermision.checkSmsPermision(context);
	}

}
