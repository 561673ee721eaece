/*
 * Loads the history list by merging call-log rows, SMS, the app's own chat messages and online
 * chat history into one caller-owned ArrayList<Record>. Subclasses supply getData,
 * checkNewsRecords and onGetArrayData. Cursor loaders read a fixed batch (15 calls, 10 chats). An
 * exhausted cursor, a disabled SMS source, or an empty or failed online fetch is signalled by
 * throwing CursorIndexOutOfBoundsException, so callers catch it as the end-of-source signal. Chat
 * records are deduplicated per contact against msgContactInDataList, which is cleared together
 * with the data list and saved and restored through the Bundle. Records built from cursor rows are
 * given a contact name, photo and email before they are added.
 */
package cz.branelix.android.phonelix.main_fragment.history;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.history.PhonelixChatHistoryManager;
import cz.branelix.android.phonelix.database.CallDatabase;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.items.record.RecordType;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixComparator;
import cz.branelix.android.phonelix.other.PhonelixNumberConvertor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public abstract class LoadData{
    private final String TAG = "LoadData";
    public static final int NO_DATA = -500000;
    protected final Context context;
    protected CallDatabase callDatabase;
    protected MessageDatabase messageDatabase;
    protected HistoryContactManager historyContactManager;
    /**
     * lastRecordPosition is the index of the head of the current call run in stackData and keeps
     * its value between calls. lastDataSize is the list size recorded by endLoop, and
     * wasLoadedEnought uses it as its baseline.
     */
    protected int lastRecordPosition, lastDataSize = 0;
    /**
     * Holds chat records already placed in the list. The shown code only adds ChatRecord
     * instances, and isAdressInList casts every entry to ChatRecord. It is the per-contact
     * duplicate filter for every chat loader and is kept across instance state.
     */
    protected ArrayList<Record> msgContactInDataList;
    /**
     * Step counter for onlineRecordFrom. endLoop resets it to 0, and nothing in this class
     * increments it.
     */
    protected int numberOfCycles;
    /**
     * lastSynStatus and lastSMSEnable hold the database settings as read in the constructor.
     */
    public boolean lastSynStatus;
    public boolean lastSMSEnable;

    private final String MSG_CONTACT_IN_DATA_LIST_KEY = "MSG_CONTACT_IN_DATA_LIST_KEY";

    /**
     * Opens both databases and the contact manager before reading the settings. A non-null saved
     * state replaces the fresh empty list with the one stored by onSaveInstanceState under the
     * same key.
     */
    public LoadData(Context context, @Nullable final Bundle savedInstanceState) {
        this.context = context;
        msgContactInDataList = new ArrayList<>();
        callDatabase = new CallDatabase(this.context);
        messageDatabase = new MessageDatabase(this.context);
        historyContactManager = new HistoryContactManager(this.context);
        lastSynStatus = callDatabase.isSycnch();
        lastSMSEnable = messageDatabase.isSMSEnable();
        if (savedInstanceState != null)
            msgContactInDataList = savedInstanceState.getParcelableArrayList(MSG_CONTACT_IN_DATA_LIST_KEY);
    }

    public void onSaveInstanceState(Bundle outState){
        outState.putParcelableArrayList(MSG_CONTACT_IN_DATA_LIST_KEY,msgContactInDataList);
    }

    /**
     * Always asks the subclass for data with checkNews set to true.
     */
    public boolean onLoadingRequest(ArrayList<Record> data) {
        return getData(true, data);
    }

    public abstract boolean getData(boolean checkNews, ArrayList<Record> data);

    /**
     * A Comparator<Record> is accepted for any T extends Record because Collections.sort takes a
     * comparator of a supertype. The sort direction is whatever PhonelixComparator returns for two
     * times.
     */
    protected <T extends Record> void sort(ArrayList<T> data){
        Collections.sort(data , new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                return PhonelixComparator.compare(o1.getTime(), o2.getTime());
            }
        });
    }

    /**
     * Collapses each run of consecutive call records that CallRecord.canBeStack accepts into the
     * run's first record and removes the others from data in place. The head collects their ids,
     * sums their call counts and takes each merged time as lastTimeInStack. Returns the number
     * removed. Example: in [C1, C2, S, C3], where C1 cannot be stacked and C2 stacks onto it, C1
     * becomes the head at 0 and C2 is removed. S at index 1 ends the run, and C3 at index 2 starts
     * a new one, so the method returns 1.
     */
    protected int stackData(ArrayList<Record> data) {
        int iteratorPosition = 0, removals = 0;
        int size = data.size();
        CallRecord callRecord = null;
        for (iteratorPosition = 0; iteratorPosition < size; iteratorPosition++) {
            // Each removal shifts later elements left, so the loop index is reduced by the removal
            // count while size stays the original length.
            int iterator = iteratorPosition - removals;
            Record record = data.get(iterator);
            if (record instanceof CallRecord) {
                if (CallRecord.canBeStack((CallRecord) record, callRecord)) {
                    CallRecord call = (CallRecord) record;
                    data.remove(iterator);
                    removals++;
                    callRecord.addCallStuckId(call.getId());
                    int callInStuck = callRecord.getCallInStuck();
                    callRecord.setCallInStuck(call.getCallInStuck() + callInStuck);
                    // Records are visited in list order, so lastTimeInStack ends up as the time of
                    // the last call merged into the run. getLastTimeInList reads it.
                    callRecord.setLastTimeInStack(record.getTime());
                } else {
                    if (callRecord != null) {
                        // Writes the finished head back at its saved index before a new run
                        // starts.
                        data.set(lastRecordPosition, callRecord);
                    }
                    callRecord = (CallRecord) record;
                    lastRecordPosition = iterator;
                }
            } else {
                // Any non-call record breaks a run, so a later call cannot merge across it.
                if (callRecord != null) {
                    data.set(lastRecordPosition, callRecord);
                }

                callRecord = null;
            }
        }
        return removals;
    }

    /**
     * Returns 0 for an empty list instead of throwing.
     */
    protected long getFirstRecordTime(ArrayList<Record> data){
        if (data.size()==0)
            return 0;
        return data.get(0).getTime();

    }

    /**
     * Without topAppendOfRecords the whole call table is queried. Otherwise the query uses the
     * time of the list's last record, with stacked calls counted. Reads at most 15 rows. The
     * cursor is closed in finally because loading ends by throwing once the cursor runs out.
     */
    protected void getCalls(ArrayList<Record> data, boolean topAppendOfRecords) {
        Cursor cursor;
        if (!topAppendOfRecords) {
            cursor = callDatabase.getData();
        } else {
            long lastItemTime = getLastTimeInList(data);
            cursor = callDatabase.getDateForLoading(lastItemTime);
        }
        try {
            loadCursor(data, cursor, RecordType.CALL_RECORD, false);
        } finally {
            cursor.close();
        }
    }

    protected void getSMS(ArrayList<Record> data, boolean topAppendOfNews, long time) {
        // A disabled SMS source throws the same exception as an exhausted cursor, so callers
        // handle both in one catch.
        if (!messageDatabase.isSMSEnable()) {
            throw new CursorIndexOutOfBoundsException("sms is not enable");
        }
        Cursor cursor;
        if (!topAppendOfNews) {
          cursor = messageDatabase.getSms(time);
        } else {
            // This variant also passes the chat contacts already in the list to the query.
            cursor = messageDatabase.getSms(msgContactInDataList, time);
        }
        // A null cursor adds nothing and throws nothing.
        if (cursor != null) {
            try {
                loadCursor(data, cursor, RecordType.CHAT_RECORD, false);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Queries the app's own messages for the signed-in user's email. Rows are read with phonelix
     * true, so createChatRecord drops the first character of each address and does not read
     * thread_id.
     */
    protected void getPhonelixMsgs(ArrayList<Record> data, boolean topAppendOfRecord, long time) {
        Cursor cursor;
        if (!topAppendOfRecord) {
            cursor = messageDatabase.getPhonelixMsgsGroupByThreadId(PhonelixAcountService.getUserEmail(context), time);
        } else {
            cursor = messageDatabase.getPhonelixMsgsGroupByThreadId(PhonelixAcountService.getUserEmail(context), msgContactInDataList, time);
        }
        if (cursor != null) {
            try {

                loadCursor(data, cursor, RecordType.CHAT_RECORD, true);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Fetches online chat history between bottom and top and appends only records whose address is
     * not yet listed. An empty fetched batch and each listed XMPP or Smack failure become
     * CursorIndexOutOfBoundsException, matching the end signal of the cursor loaders.
     */
    protected void getOnlineRecords(ArrayList<Record> data, long bottom, long top) {
        List<ChatRecord> loadData;
        PhonelixChatHistoryManager histotyManager = new PhonelixChatHistoryManager(context);

        try {
            loadData = histotyManager.getChatHistoryChatRecords(bottom, top);
            if (loadData.size() == 0) {
                throw new CursorIndexOutOfBoundsException("All msg has been loaded");
            }
            // Reversed before adding, so records are appended in the opposite order to the one the
            // history manager returned.
            Collections.reverse(loadData);
            for (ChatRecord chatRecord : loadData) {
                // Each accepted record joins msgContactInDataList at once, so a second record with
                // the same address in this batch is skipped too.
                if (!isAdressInList(chatRecord.getAdress())) {
                    chatRecord.setEmail(chatRecord.getAdress());
                    data.add(chatRecord);
                    msgContactInDataList.add(chatRecord);
                }
            }
        } catch (XMPPException.XMPPErrorException | InterruptedException | UnsupportedOperationException | SmackException.NotLoggedInException | SmackException.NotConnectedException | SmackException.NoResponseException e) {
            Log.e(TAG, "getOnlineRecords from xmpp error", e);
            throw new CursorIndexOutOfBoundsException("cant load from online DB");
        }
    }

    /**
     * Linear scan over the listed chat records, comparing addresses with equals.
     */
    private boolean isAdressInList(String adress) {
        for (Record r : msgContactInDataList) {
            if (((ChatRecord) r).getAdress().equals(adress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a stack holding more than one call, the time of the last merged call is used instead of
     * the head's own time. An empty list yields the current time.
     */
    protected long getLastTimeInList(ArrayList<Record> data) {
        long lastItemTime;
        if (data.size() != 0) {
            Record lastRecord = data.get(data.size() - 1);
            if (lastRecord instanceof CallRecord && ((CallRecord) lastRecord).getCallInStuck() > 1) {
                lastItemTime = ((CallRecord) lastRecord).getLastTimeInStack();
            } else {
                lastItemTime = lastRecord.getTime();
            }
        } else {
            lastItemTime = System.currentTimeMillis();
        }
        return lastItemTime;
    }

    // Widens the look-back window as cycles grow: days, then weeks, then 4-week months, then 364-day years.
    protected long onlineRecordFrom(long time) {
        // Worked values: cycles 0 to 2 subtract 0 to 2 days, and cycle 0 returns time itself.
        // Cycles 3 and 4 subtract 1 or 2 weeks, and 5 and 6 subtract 28 or 56 days. Cycles 7 to 10
        // subtract 1 to 4 years of 364 days. Above 10 the start is 0, the epoch.
        if (numberOfCycles > 10) {
            return 0;
        } else if (numberOfCycles > 6) {
            return time - getCalendarInMiliseconds(31449600000L, numberOfCycles - 6);
        } else if (numberOfCycles > 4) {
            return time - getCalendarInMiliseconds(2419200000L, numberOfCycles - 4);
        } else if (numberOfCycles > 2) {
            return time - getCalendarInMiliseconds(604800000L, numberOfCycles - 2);
        } else {
            return time - getCalendarInMiliseconds(86400000L, numberOfCycles);
        }
    }

    /**
     * Plain multiplication of a millisecond unit by a count. The largest product used here, four
     * 364-day years, fits easily in a long.
     */
    private long getCalendarInMiliseconds(long unit, int number) {
        return unit * number;
    }

    protected void loadCursor(ArrayList<Record> data, Cursor cursor, RecordType recordType, boolean phonelix) {
        // Moves to before the first row so the first moveToNext lands on row 0, even if the cursor
        // was moved earlier.
        cursor.moveToPosition(-1);
        convertCursorToLists(data, cursor, recordType, phonelix);
    }

    private void convertCursorToLists(ArrayList<Record> data, Cursor cursor, RecordType recordType, boolean phonelix) {
        // Calls get a batch of 15 rows, chat sources 10.
        int loadCount = recordType == RecordType.CALL_RECORD ? 15 : 10;
        int remaining = convertCursorToLists(data, cursor, recordType, phonelix, loadCount);

        // The counted loop returns only when the batch limit was reached and another row still
        // existed, because an exhausted cursor throws instead. In that case records older than the
        // list's last record are dropped, so entries from other sources do not reach further back
        // than this cut-off source.
        if (remaining == 0) {
            long lastTime = data.get(data.size() - 1).getTime();
            deleteWrongTimeData(data, lastTime);
        }


    }

    // A loadCount of -1 means no limit.
    protected int convertCursorToLists(ArrayList<Record> data, Cursor cursor, RecordType recordType, boolean phonelix, int loadCount) {
        // The loop condition calls loadNext before checking remaining, so after the last counted
        // row one more row is stepped over. If none is left, it throws even though the batch was
        // full. Example: loadCount 10 with exactly 10 rows throws after adding all 10, while 11
        // rows returns 0. With -1 the loop in practice ends only by the exception.
        int remaining = loadCount;
        if (loadCount == -1) {
            remaining = Integer.MAX_VALUE;
        }
        while (loadNext(data, cursor) && remaining > 0) {
            addData(data, cursor, recordType, phonelix);
            remaining--;
        }
        return remaining;
    }

    /**
     * Advances the cursor and throws the end signal when no row is left; it never returns false.
     */
    private boolean loadNext(ArrayList<Record> data, Cursor cursor) {
        if (!cursor.moveToNext()) {
            throw new CursorIndexOutOfBoundsException("cursor was loaded");
        }
        return true;
    }

    /**
     * Removes records in place through the iterator. Records whose time equals lastTime are kept.
     */
    private synchronized void deleteWrongTimeData(ArrayList<Record> recordArrayList, long lastTime) {
        Iterator<Record> recordIterator = recordArrayList.iterator();
        while (recordIterator.hasNext()) {
            Record iterator = recordIterator.next();
            if (iterator.getTime() < lastTime) {
                recordIterator.remove();
            }
        }
    }

    /**
     * Appends call or chat records at the end; any other record type is ignored.
     */
    private void addData(ArrayList<Record> data, Cursor cursor, RecordType recordType, @Nullable Boolean phonelix) {
        if (recordType == RecordType.CALL_RECORD) {
            data.add(createCallRecord(cursor));
        } else if (recordType == RecordType.CHAT_RECORD) {
            ChatRecord record = createChatRecord(cursor, phonelix);
            addChatRecord(data, record, phonelix);
        }
    }

    // -54000 marks a record without a thread id.
    private synchronized void addChatRecord(ArrayList<Record> data, ChatRecord record, boolean phonelix){
        // ChatRecord.contains either reports whether the record's contact is already listed or
        // throws ContainsExcepition carrying an existing record. A true result skips the new
        // record.
        try {
            if (!ChatRecord.contains(record, phonelix, msgContactInDataList)) {
                if (record.getThread_id() == -54000) {
                    record.setThread_id(messageDatabase.getThreadId(record.getAdress()));
                }
                msgContactInDataList.add(record);
                data.add(record);
            }
        } catch (ChatRecord.ContainsExcepition excepition) {
            Log.i(TAG, "addData contains error", excepition);
            // On the exception the existing record is replaced if it is found in data. Its known
            // thread id is copied over, it is removed, and the new record is appended. The old
            // record stays in msgContactInDataList beside the new one, and if it is not found
            // nothing is added.
            ChatRecord record1 = excepition.getRecord();
            int position = ChatRecord.getPosition(record1, phonelix, data);
            if (position != -1) {
                if (record1.getThread_id() != -54000) {
                    record.setThread_id(record1.getThread_id());
                }
                data.remove(position);
                msgContactInDataList.add(record);
                data.add(record);
            }
        }
    }

    /**
     * Mirrors addData but inserts at index 0, putting the record at the front of the list.
     */
    protected void addNewData(ArrayList<Record> data, Cursor cursor, RecordType recordType, @Nullable Boolean phonelix) {
        if (recordType == RecordType.CALL_RECORD) {
            data.add(0, createCallRecord(cursor));
        } else if (recordType == RecordType.CHAT_RECORD) {
            ChatRecord record = createChatRecord(cursor, phonelix);
            addNewChatRecord(data, record, phonelix);
        }
    }

    /**
     * Same rules as addChatRecord, but the accepted or replacing record is inserted at index 0.
     */
    private synchronized void addNewChatRecord(ArrayList<Record> data, ChatRecord record, boolean phonelix){
        try {
            if (!ChatRecord.contains(record, phonelix, msgContactInDataList)) {
                if (record.getThread_id() == -54000) {
                    record.setThread_id(messageDatabase.getThreadId(record.getAdress()));
                }
                msgContactInDataList.add(record);
                data.add(0, record);
            }
        } catch (ChatRecord.ContainsExcepition excepition) {
            Log.i(TAG, "addData contains error", excepition);
            ChatRecord record1 = excepition.getRecord();
            int position = ChatRecord.getPosition(record1, phonelix, data);
            if (position != -1) {
                if (record1.getThread_id() != -54000) {
                    record.setThread_id(record1.getThread_id());
                }
                data.remove(position);
                msgContactInDataList.add(record);
                data.add(0, record);
            }
        }
    }

    /**
     * Builds a call record from the current row. The row must have number, name, duration, _id,
     * type, date and is_read columns.
     */
    private CallRecord createCallRecord(Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String name =  cursor.getString(cursor.getColumnIndex("name"));

        // When callDatabase.isSycnch() is false, both values drop their first character before the
        // number gets its prefix.
        if (!callDatabase.isSycnch()){
            number = number.substring(1);
            name = name.substring(1);
        }

        number = PhonelixNumberConvertor.getNumberWithPrefixx(number);

        CallRecord callRecord = new CallRecord();

        callRecord.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        callRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        callRecord.setNumber(number);
        // The email is set before the contact lookup because getOtherContactInformationCursor
        // searches by email when one is set and by number otherwise.
        Record.setEmail(callRecord,number, true,historyContactManager);
        callRecord.setName(name);
        // Contact data can overwrite the name read from the row, even with null.
        getOtherContactInformation(context,historyContactManager, callRecord, number);
        callRecord.setType(cursor.getInt(cursor.getColumnIndex("type")));
        callRecord.setTime(cursor.getLong(cursor.getColumnIndex("date")));
        callRecord.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")) > 0);


        return callRecord;
    }

    private ChatRecord createChatRecord(Cursor cursor, boolean phonelix) {
        String number = cursor.getString(cursor.getColumnIndex("address"));

        ChatRecord chatRecord = new ChatRecord();

        // Non-phonelix rows carry thread_id. Phonelix rows leave the thread id at the record's
        // default.
        if (phonelix) {
            number = number.substring(1);
        } else {
            chatRecord.setThread_id(cursor.getInt(cursor.getColumnIndex("thread_id")));
        }

        // Addresses containing @ are kept as they are; anything else is normalised as a phone
        // number.
        number = number.contains("@") ? number : PhonelixNumberConvertor.getNumberWithPrefixx(number);

        chatRecord.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        chatRecord.setAdress(number);
        Record.setEmail(chatRecord,number, phonelix,historyContactManager);
        getOtherContactInformation(context,historyContactManager, chatRecord, number);
        chatRecord.setBody(cursor.getString(cursor.getColumnIndex("body")));
        chatRecord.setType(cursor.getInt(cursor.getColumnIndex("type")));
        chatRecord.setTime(cursor.getLong(cursor.getColumnIndex("date")));
        chatRecord.setIsRead(cursor.getInt(cursor.getColumnIndex("read")) > 0);
        return chatRecord;
    }


    /**
     * Copies name and photo from the contact lookup. If the name is still null, the service is
     * online and an email is known, the name is fetched through Record.getName. An
     * IllegalStateException there leaves the name unset.
     */
    private void getOtherContactInformation(Context context,HistoryContactManager historyContactManager, Record record, String number) {

        Cursor cursor = getOtherContactInformationCursor(historyContactManager, record, number);


        if (cursor != null) {
            getOtherContactInformation(cursor, record);

            if (Record.isNameNull(record) && isOnline() && record.getEmail() != null) {
                try {
                    record.setName(Record.getName(context, record.getEmail(),null));
                } catch (IllegalStateException e) {
                }
            }
            cursor.close();
        }
    }

    /**
     * Searches by email when the record has one, otherwise by number.
     */
    public static Cursor getOtherContactInformationCursor(HistoryContactManager historyContactManager, Record record, String number) {
        Cursor cursor;
        if (record.getEmail() == null) {
            cursor = historyContactManager.getConcactInformation(number);
        } else {
            cursor = historyContactManager.getContactInformationByEmail(record.getEmail());
        }
        return cursor;
    }

    /**
     * Returns true when the first contact row has a non-null name or photo id that differs from
     * the record's. && binds tighter than ||, so each side tests one field. Both fields are then
     * overwritten, even with null. Example: the same name with the photo id changed from null to 7
     * gives true. A null or empty cursor returns false and leaves the record as it was.
     */
    public static boolean getOtherContactInformation(Cursor cursor, Record record){
        boolean refresh = false;
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            String photoID = cursor.getString(cursor.getColumnIndex("photo_id"));

            if (name != null && !name.equals(record.getName()) || photoID != null && !photoID.equals(record.getPhotoID()))
                refresh = true;

            record.setName(name);
            record.setPhotoID(photoID);
        }
        return refresh;
    }

    /**
     * Reads the background service's static status. A NullPointerException there yields false.
     */
    protected static boolean isOnline(){
        try {
            return BackgroundService.currentStatus == OnlineStatus.ONLINE;
        } catch (NullPointerException e) {
            return false;
        }
    }

    private void getOnlineStatus(ChatRecord record){
    }

    /**
     * Steps back 24 hours through getTime.
     */
    protected long timeOneDayBack(long time){
        return getTime(time,24);
    }

    /**
     * Subtracts calendarAmount hours from time using Calendar.HOUR in the default time zone, and
     * logs the result.
     */
    protected long getTime(long time, int calendarAmount) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, -calendarAmount);
        Date dateBefore = calendar.getTime();
        Log.i(TAG, "needed time is: " + dateBefore.toString());
        return dateBefore.getTime();
    }

    public abstract int checkNewsRecords( ArrayList<Record> data);

    /**
     * Receives the list from endLoop after the baseline and the cycle counter are reset.
     */
    public abstract void onGetArrayData(ArrayList<Record> data);

    /**
     * Compares the current size with lastDataSize from the last endLoop: growth of 10 or fewer is
     * not enough, more is. Example: with a baseline of 20, size 28 gives 8 and false, and size 31
     * gives 11 and true. A shrunken list is logged and counted as enough.
     */
    protected boolean wasLoadedEnought(ArrayList<Record> data){
        int difference = data.size()-lastDataSize;
        boolean enought = true;

        if (difference < 0){
            Log.e(TAG, "wasLoadedEnought error dif is too small: "+difference);
        } else {
            if (difference <= 10){
                enought = false;
            }
        }

        return enought;
    }

    /**
     * Call this after a load finishes, so the next wasLoadedEnought measures growth from this size
     * and onlineRecordFrom restarts at its narrowest window.
     */
    protected void endLoop(ArrayList<Record> data){
        lastDataSize = data.size();
        numberOfCycles = 0;
        onGetArrayData(data);
    }

    /**
     * msgContactInDataList is cleared with the data; otherwise chat records for contacts seen
     * before would be rejected as duplicates on the next load.
     */
    public synchronized <T> void deleteAll(ArrayList<T> data){
        data.clear();
        msgContactInDataList.clear();
        lastDataSize = 0;
    }

}
