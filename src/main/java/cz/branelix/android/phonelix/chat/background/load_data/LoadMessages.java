/*
 * Builds and maintains the list of chat and SMS records shown in one conversation, treating index
 * 0 as the newest record and the last element as the oldest. addDataToListFromLocalDB runs the
 * first load on a background task. loadNextData pages older records from the local database until
 * a query comes back empty, then from the server history. chceckNewMsg puts records newer than the
 * head of the list in front of it. Every record built goes through getDate, which moves the shared
 * lastDateDay, so the create methods compare the day before and after to hang a day label on the
 * last record of each day, and repairLastDateDay then clears repeated labels. The static helpers
 * change message status in a list the caller owns.
 */
package cz.branelix.android.phonelix.chat.background.load_data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatRecordCreator;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParseExpcetion;
import cz.branelix.android.phonelix.chat.background.history.PhonelixChatHistoryManager;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.items.record.CallRecordAsMsg;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixComparator;
import cz.branelix.android.phonelix.other.PhonelixTime;

import java.sql.Date;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.forward.packet.Forwarded;

public class LoadMessages extends PhonelixChatRecordCreator {
    private static final String TAG = "LoadMessages";
    private final Context context;
    private final String address;
    private final LoadChatMessegesComunicator loadChatMessegesComunicator;
    private final MessageDatabase messageDatabase;
    private final PhonelixChatHistoryManager phonelixChatHistoryManager;
    /**
     * Once the widening online search window passes this many days, it grows by this amount per
     * step instead of doubling.
     */
    private final int MAX_DAY_LOAD_COUNT = 60;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private final long DAY_TIME_CONST = 24 * 60 * 60 * 1000;
    /**
     * Row budget for one phonelix-message cursor pass in addCursortoData; the count runs from 40
     * down to 0, so up to 41 rows are read.
     */
    private final int MAX_LOAD_COUNT_FROM_LOCAL_DB = 40;
    /**
     * Set once a local query for older phonelix messages returns no rows; from then on
     * loadNextData pages from the server. Nothing in this class resets it.
     */
    private boolean localLoadComplete = false;
    /**
     * Working list: getLastTime reads the last element as the oldest record and chceckNewMsg reads
     * index 0 as the newest. It is replaced by cloneData or by the first load.
     */
    private ArrayList<Record> data;
    /**
     * lastDateDay follows the day label of the latest getDate call; firstDateDay keeps the label
     * of the newest time seen, so it can restore lastDateDay after a load walks back through older
     * days.
     */
    private String lastDateDay, firstDateDay;
    private long firtDateTime;
    /**
     * isLoaded stays false until the first load posts its result; onlineLoading is true while a
     * loadNextData task runs. chceckNewMsg refuses to run while either flag blocks it.
     */
    public boolean isLoaded, onlineLoading;

    public Context getContext() {
        return context;
    }

    public String getLastDateDay() {
        return lastDateDay;
    }

    public LoadMessages(Context context, String address, LoadChatMessegesComunicator loadChatMessegesComunicator) {
        super(context);
        this.context = context;
        this.address = address;
        this.loadChatMessegesComunicator = loadChatMessegesComunicator;
        messageDatabase = new MessageDatabase(context);
        phonelixChatHistoryManager = new PhonelixChatHistoryManager(context);
        this.firstDateDay = null;
    }

    public Integer getThreadId() {
        return loadChatMessegesComunicator.getThreadID();
    }

    /**
     * Copies the caller's list so background work adds to a separate list; the record objects
     * themselves are shared.
     */
    public void cloneData(ArrayList<Record> data) {
        this.data = new ArrayList<>(data);
    }

    /**
     * Load data from local database
     * <br>
     * If local database have no data, it's will be load from online
     * <br>
     * Method change data and create data
     */
    @SuppressLint("StaticFieldLeak")
    public void addDataToListFromLocalDB() {
        // Cleared here and set again only in onPostExecute, so chceckNewMsg rejects calls while
        // this load runs.
        isLoaded = false;
        data = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadChatMessegesComunicator.showProgresBar(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                Integer thread_id = getThreadId();
                try {
                    createDataListFromLocalDB(thread_id);
                    // Only an address containing '@' falls back to server history when nothing was
                    // found locally.
                    if (data.size() == 0 && isPhonelixChat())
                        createDataListFromOnlineDB();
                } catch (Exception e) {
                    // A LoadCompleteException, thrown when the server has no history, also lands
                    // here and leaves data empty, so noData(true) follows.
                    Log.e(TAG, "createDataListFromOnlineDB error", e);
                }
                // getDate calls during loading move lastDateDay back to older days; restoring the
                // newest label lets createChatRecordBody compare a new message against the newest
                // day.
                lastDateDay = firstDateDay;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loadChatMessegesComunicator.showProgresBar(false);
                loadChatMessegesComunicator.setChatRecycleView(data);
                if (data.size() == 0)
                    loadChatMessegesComunicator.noData(true);
                else
                    loadChatMessegesComunicator.noData(false);
                isLoaded = true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Load next data
     *
     * @param data actual data
     */
    @SuppressLint("StaticFieldLeak")
    public void loadNextData(ArrayList<Record> data) {
        // While a task runs, a call starts nothing and leaves data to that task.
        if (onlineLoading == false) {
            // Works on a copy, so the caller's list is untouched until onOnlineDataLoad hands
            // this.data back.
            cloneData(data);
            onlineLoading = true;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    Boolean isSend = false;
                    try {
                        // Short pause before querying; an interrupt is only printed and loading
                        // continues.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!localLoadComplete) {
                        loadNewDataFromLocalDB();
                        // isSend stays true as long as local pages still come back.
                        if (!localLoadComplete)
                            isSend = true;
                    }
                    // The local query just above may have set localLoadComplete, in which case the
                    // same task falls through to the server.
                    if (localLoadComplete) {
                        try {
                            createDataListFromOnlineDB();
                            isSend = true;
                        } catch (Exception e) {
                            Log.e(TAG,"createDataListError",e);
                            // Any failure, including LoadCompleteException when the server returns
                            // nothing, is passed to onOnlineDataLoad as changeRecyclerView false.
                            isSend = false;
                        }
                    }
                    lastDateDay = firstDateDay;
                    return isSend;
                }

                @Override
                protected void onPostExecute(Boolean isSend) {
                    super.onPostExecute(isSend);
                    loadChatMessegesComunicator.onOnlineDataLoad(isSend, LoadMessages.this.data);
                    if (LoadMessages.this.data.size() == 0)
                        loadChatMessegesComunicator.noData(true);
                    // Reset only after the result is posted, so neither a new page nor
                    // chceckNewMsg can start while this task still writes to data.
                    onlineLoading = false;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Create first data from local database
     *
     * @param thread_id thread_id find by number
     */
    private void createDataListFromLocalDB(Integer thread_id) {
        Log.i(TAG, "number is " + address);
        // When the communicator gives -54000, the thread id is taken from the first SMS row found
        // for the address; if there is none, -54000 is queried as is.
        if (thread_id == -54000) {
            Cursor cursor = messageDatabase.getSms(address);
            if (cursor.moveToFirst()) {
                thread_id = cursor.getInt(cursor.getColumnIndex("thread_id"));
            }
            cursor.close();
        }
        Log.i(TAG, "thread_id is " + thread_id);
        // SMS rows are added with no row limit, because addCursortoData only counts down for
        // phonelix messages; the phonelix rows that follow are capped at 41.
        Cursor cursor = messageDatabase.getSms(thread_id);
        addCursortoData(cursor, false);
        cursor.close();

        cursor = messageDatabase.getPhonelixMsgs(PhonelixAcountService.getUserEmail(context), address);
        Log.d(TAG, "phonelixMsg count: " + cursor.getCount());
        addCursortoData(cursor, true);
        cursor.close();
        // Merges both sources into one time order before repeated day labels are cleaned.
        soft(data);
        repairLastDateDay();
    }

    /**
     * Load new data from local database
     */
    private void loadNewDataFromLocalDB() {
        long startTime = 0;
        // Older page: from time 0 up to just before the oldest held record.
        long endTime = getLastTime();
        Cursor cursor = messageDatabase.getPhonelixMsgs(PhonelixAcountService.getUserEmail(context), address, startTime, endTime);
        // An empty result marks the local source as used up; the rest of the method still runs and
        // adds nothing.
        if (cursor.getCount() == 0) localLoadComplete = true;
        ArrayList<Record> data = new ArrayList<>();
        boolean isRecord = false;
        if (this.data.size() > 0) {
            // The last record, via cloneRecord, seeds the temporary list so createRecord always
            // has a previous record to relabel when the day changes; removing index 0 afterwards
            // appends only the new rows.
            data.add(this.data.get(this.data.size() - 1).cloneRecord());
            isRecord = true;
        }
        addCursortoData(cursor, data, true);
        if (isRecord)
            data.remove(0);
        cursor.close();
        soft(data);
        this.data.addAll(data);
        repairLastDateDay();
    }

    /**
     * Get start time for first loading chat msgs
     * <br>
     * Time is set to 2017
     */
    private long getStartTime() {
        // Calendar.set(year, month, day) keeps the hour, minute and second of now, so the returned
        // millis vary with the time of day; the result is the lower bound for the online search.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, 0, 0);
        java.util.Date date = calendar.getTime();
        return date.getTime();
    }

    /**
     * Create next data from online server
     *
     * @throws LoadCompleteException when the server returns no history
     */
    private void createDataListFromOnlineDB() throws LoadCompleteException {
        long endTime = getLastTime();

        int groupLoadCount = 2;
        long startTime = endTime;
        ArrayList<Forwarded> forwardedList = new ArrayList<>();

        // Searches back in windows that grow until at least 20 forwarded messages are found or the
        // window start passes getStartTime. groupLoadCount doubles while it is at most 60, then
        // adds 60: 4, 8, 16, 32, 64, 124, 184 days. Example: with endTime E, the first step asks
        // for E−4d..E; if that is empty, E−12d..E; if that returns 5 messages, the count resets to
        // 2 and the next step asks for E−16d..E−12d.
        do {
            if (groupLoadCount > MAX_DAY_LOAD_COUNT) {
                groupLoadCount += MAX_DAY_LOAD_COUNT;
            } else {
                groupLoadCount = groupLoadCount * 2;
            }
            startTime = startTime - DAY_TIME_CONST * groupLoadCount;
            // Clamped at 0 so the query never asks for a negative epoch time.
            if (startTime < 0 ) startTime = 0;
            List<Forwarded> list = phonelixChatHistoryManager.getChatHistory(address, startTime, endTime);
            // An empty window keeps endTime, so the next, wider query reaches further back from
            // the same end.
            if (list.size() > 0) {
                groupLoadCount = 2;
                endTime = startTime;
            }
            forwardedList.addAll(list);

        } while (forwardedList.size() < 20 && startTime > getStartTime());

        if (forwardedList.size() == 0)
            throw new LoadCompleteException();

        // Puts the forwarded messages in stamp order with the same comparator the records use, so
        // getDate and the day comparison see them in sequence.
        Collections.sort(forwardedList, new Comparator<Forwarded>() {
            @Override
            public int compare(Forwarded o1, Forwarded o2) {
                return PhonelixComparator.compare(o1.getDelayInformation().getStamp().getTime(), o2.getDelayInformation().getStamp().getTime());
            }
        });
        // Seeds the day comparison with the label of the oldest held record, or the current
        // lastDateDay, instead of whatever day the previous build left.
        lastDateDay = getLastDateDayForNewLoading();
        ArrayList<Record> data = new ArrayList<>();
        boolean isRecord = false;
        if (this.data.size() > 0) {
            data.add(this.data.get(this.data.size() - 1).cloneRecord());
            isRecord = true;
        }
        Iterator<Forwarded> iterator = forwardedList.iterator();
        while (iterator.hasNext()) {
            Forwarded forwarded = iterator.next();
            try {

                // The last forwarded message gets its own day label, since no later message will
                // close its day.
                if (!iterator.hasNext()) {
                    data.add(createChatRecord(data, forwarded, true));
                } else {
                    data.add(createChatRecord(data, forwarded, false));
                }
            } catch (PhonelixChatFileParseExpcetion phonelixChatFileParseExpcetion) {
                Log.e(TAG, "createDataListFromOnlineDB error", phonelixChatFileParseExpcetion);
            }
        }
        if (isRecord)
            data.remove(0);
        soft(data);
        // Server records are written to the local database before they join this.data.
        cacheData(data);
        this.data.addAll(data);
        repairLastDateDay();
    }

    /**
     * Method order list
     */
    private void soft(ArrayList<Record> records) {
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                return PhonelixComparator.compare(o1.getTime(), o2.getTime());
            }
        });
    }

    /**
     * Get last time
     */
    private long getLastTime() {
        // With an empty list the search ends now; otherwise it ends one millisecond before the
        // oldest record, so the next window ends strictly before it.
        long endTime = System.currentTimeMillis();
        if (this.data.size() != 0) {
            endTime = this.data.get(this.data.size() - 1).getTime() - 1;
        }
        return endTime;
    }

    /**
     * Cache complate data to local database
     */
    private void cacheData(ArrayList<Record> data) {
        // Records are stored only when messageDatabase.canMaxCacheTime accepts the time of the
        // batch's last record. Each ChatRecord is marked as synced before it is stored; other
        // record types are skipped.
        if (data.size() > 0) {
            long dateTime = data.get(data.size() - 1).getTime();
            if (messageDatabase.canMaxCacheTime(dateTime)) {
                for (Record record : data) {
                    if (record instanceof ChatRecord) {
                        ChatRecord chatRecord = (ChatRecord) record;
                        chatRecord.isSynchWithServer(true);
                        messageDatabase.putData(chatRecord);
                    }
                }
            }
        }
    }

    private void addCursortoData(Cursor cursor, boolean isPhonelixMsg) {
        addCursortoData(cursor, this.data, isPhonelixMsg);
    }

    /**
     * Add current cursor to data
     * <br>
     * If data size is grade than MAX_LOAD_COUNT_FROM_LOCAL_DB, method end
     */
    private void addCursortoData(Cursor cursor, ArrayList<Record> data, boolean isPhonelixMsg) {
        int localLoadCount = MAX_LOAD_COUNT_FROM_LOCAL_DB;
        // moveToNext runs before the budget check, so when the budget runs out the cursor has
        // already moved one row further. Only phonelix rows use the budget. Example: phonelix rows
        // are read with counts 40 down to 0, which is 41 rows.
        while (cursor.moveToNext() && localLoadCount >= 0) {
            // The last row read gets its own day label: the cursor's final row, or the row taken
            // at count 0.
            data.add(createRecord(cursor, data, isPhonelixMsg, cursor.isLast() || localLoadCount == 0));
            if (isPhonelixMsg)
                localLoadCount--;
        }
    }

    /**
     * Check and get new data
     *
     * @param thread_id thread id
     * @param oldData   old data
     * @return array list contains new data
     * @throws NoNewDataAvaibleException when data not found
     */
    public ArrayList<Record> chceckNewMsg(Integer thread_id, ArrayList<Record> oldData) throws NoNewDataAvaibleException {
        // Called before the first load or a page load finishes, which still write to data.
        if (!isLoaded || onlineLoading)
            throw new NoNewDataAvaibleException("Main load is not complete");
        // Works on a copy of the caller's list; new rows go in front of it.
        cloneData(oldData);
        long lastDate = 0;
        // The head record is the newest, so its time is the lower bound for new rows; with an
        // empty list every row from time 0 counts.
        if (data.size() > 0)
            lastDate = data.get(0).getTime();
        int itemloaded = 0;
        Log.i(TAG, "number is " + address + " last time: " + new Date(lastDate));
        if (thread_id == -54000) {
            Cursor cursor = messageDatabase.getSms(address);
            if (cursor.moveToFirst()) {
                thread_id = cursor.getInt(cursor.getColumnIndex("thread_id"));
            }
            cursor.close();
        }
        Log.i(TAG, "thread_id is " + thread_id);
        Cursor cursor = messageDatabase.getSms(thread_id, lastDate);
        // itemloaded counts cursor rows, not records added.
        itemloaded = cursor.getCount();
        addNewCursortoData(cursor, false);
        cursor.close();

        cursor = messageDatabase.getPhonelixMsgs(PhonelixAcountService.getUserEmail(context), address, lastDate, data);
        itemloaded += cursor.getCount();
        addNewCursortoData(cursor, true);
        cursor.close();
        // Rows are inserted at the front in reverse cursor order, so the whole list is sorted
        // again to restore time order before labels are cleaned.
        Collections.sort(data, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                return PhonelixComparator.compare(o1.getTime(), o2.getTime());
            }
        });
        repairLastDateDay();
        Log.d(TAG, "chceckNewMsg itemLoaded: " + itemloaded);
        // An empty result is reported by exception, not by an empty list.
        if (itemloaded > 0) {
            return data;
        } else throw new NoNewDataAvaibleException("No new data");
    }

    private void addNewCursortoData(Cursor cursor, boolean previous) {
        if (cursor.moveToLast()) {
            do {
                // Each new row is compared with a one-element copy of the current head. The copy
                // holds the same record object, so a day label set on it lands in data. Here a row
                // never gets its own label, since addDate is passed as false.
                ChatRecord record = createRecord(cursor, new ArrayList<>(data.subList(0, Math.min(1, data.size()))), previous, false);
                data.add(0, record);
            } while (cursor.moveToPrevious());
        }
    }

    /**
     * Create chat record and set date and aloso last day
     *
     * @return Chat Record
     */
    public ChatRecord createChatRecordBody() {
        // Refreshes lastDateDay from the first record that carries a day label.
        dateCheck();
        // lastDay is the newest label; getDate below then moves lastDateDay to today's label.
        String lastDay = lastDateDay;
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setAdress(address);
        chatRecord.setTime(System.currentTimeMillis());
        chatRecord.setIsRead(true);
        chatRecord.setDate(getDate(System.currentTimeMillis()));
        // Labels the new message with today's day when that differs from the newest label or the
        // list is empty. Example: the newest record is labeled with the previous day and the
        // message is sent today, so the label is set.
        if (addDate(lastDay) || data.size() == 0)
            chatRecord.setLatestDay(lastDateDay);
        return chatRecord;
    }

    /**
     * Chcek date and set lastDate
     */
    public void dateCheck() {
        int size = data.size();
        // A failed cast or a record without a day label is skipped. The first (newest) label
        // sets lastDateDay and ends the loop.
        for (int i = 0; i < size; i++) {
            try {
                Record record = data.get(i);
                // latestDay already holds the day label, so it is used as is.
                String date = record instanceof ChatRecord ? ((ChatRecord) record).getLatestDay()
                        : ((CallRecordAsMsg) record).getLatestDay();
                if (date != null && !date.isEmpty()) {
                    setLastDateDay(date, record.getTime());
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    private void setLastDateDay(String lastDay, long timeInMillis) {
        this.lastDateDay = lastDay;
        // lastDateDay always follows the last call; firstDateDay changes only for a newer time, so
        // after walking back through old records it still holds the newest day.
        if (firstDateDay == null || timeInMillis > firtDateTime) {
            firstDateDay = lastDay;
            firtDateTime = timeInMillis;
        }
    }

    /**
     * Create string date from time long
     *
     * @param timeInMillis Long time
     * @return String date like sms date
     */
    public String getDate(long timeInMillis) {
        // On a ParseException the empty string is returned; lastDateDay is updated only if
        // getDayTime succeeded.
        String time = "";
        try {
            setLastDateDay(PhonelixTime.getDayTime(context, timeInMillis), timeInMillis);
            time = PhonelixTime.getTime(context, timeInMillis);
        } catch (ParseException e) {
            Log.e(TAG, "getDate error", e);
        }
        return time;
    }

    /**
     * Create string date from time long
     *
     * @param timeInMillis Long time
     * @return String date like sms date
     */
    public String getDate(String timeInMillis) {
        // A non-numeric string throws NumberFormatException, which is not caught here.
        return getDate(Long.parseLong(timeInMillis));
    }

    /**
     * return URL
     *
     * @param chatRecord chat record
     * @return path or id
     */
    private String getChatRecordUriParamsID(ChatRecord chatRecord) {
        String URLpath = chatRecord.getURLpath();
        if (URLpath == null)
            URLpath = String.valueOf(chatRecord.getId());
        return URLpath;
    }

    /**
     * Create record and set time
     *
     * @param cursor current cursor
     * @param data   current list of data
     * @return record
     */
    private ChatRecord createRecord(Cursor cursor, ArrayList<Record> data, boolean previous, boolean addDate) {
        // lastDay holds the day before this row; getDate below moves lastDateDay to this row's
        // day, and a difference means a day boundary was crossed.
        String lastDay = lastDateDay;
        ChatRecord record = createRecord(cursor, previous);
        record.setDate(getDate(cursor.getString(cursor.getColumnIndex("date"))));
        record.setPhotoID(loadChatMessegesComunicator.getPhotoId(record));
        // The row that ends a batch carries its own day label.
        if (addDate) {
            record.setLatestDay(lastDateDay);
        }
        // On a day change the previous record in the list gets the day that just ended, so each
        // label sits on the last record of its day in build order.
        if (addDate(lastDay)) {
            ChatRecord previousRecord = (ChatRecord) data.get(data.size() - 1);
            previousRecord.setLatestDay(lastDay);
            data.set(data.size() - 1, previousRecord);
        }

        return record;
    }

    /**
     * Create record and set time
     *
     * @param data      current list of data
     * @param forwarded current forwarded
     * @return record
     */
    private ChatRecord createChatRecord(ArrayList<Record> data, Forwarded forwarded, boolean addDate) throws PhonelixChatFileParseExpcetion {
        String lastDay = lastDateDay;
        ChatRecord chatRecord = createChatRecord(forwarded);
        setId(chatRecord, forwarded);
        // Server history messages are shown as displayed and read.
        chatRecord.setMessageStatus(PhonelixMessageStatus.DISPLAYED);
        chatRecord.setDate(getDate(String.valueOf(chatRecord.getTime())));
        chatRecord.setIsRead(true);
        chatRecord.setPhotoID(loadChatMessegesComunicator.getPhotoId(chatRecord));
        if (addDate) {
            chatRecord.setLatestDay(lastDateDay);
        }
        // Same day-boundary rule as createRecord: the previous record receives the day that just
        // ended.
        if (addDate(lastDay)) {
            ChatRecord previousRecord = (ChatRecord) data.get(data.size() - 1);
            previousRecord.setLatestDay(lastDay);
            data.set(data.size() - 1, previousRecord);
        }
        return chatRecord;
    }

    /**
     * set stanza id
     *
     * @param chatRecord chat record
     * @param f          forwarded stanza
     */
    private void setId(ChatRecord chatRecord, Forwarded f) {
        try {
            // The stanza id is parsed as an int and stored negated; a non-numeric id is logged and
            // leaves the record id unchanged.
            chatRecord.setId(Integer.parseInt(f.getForwardedStanza().getStanzaId()) * -1);
        } catch (NumberFormatException e) {
            Log.d(TAG, "setId error", e);
        }
    }

    /**
     * Set and add last day for new load
     *
     * @return last day
     */
    private String getLastDateDayForNewLoading() {
        // Returns the label of the oldest record when it is a ChatRecord, which may be null;
        // otherwise the current lastDateDay.
        int size = this.data.size();
        String day;
        if (size == 0) {
            day = this.lastDateDay;
        } else {
            Record record = this.data.get(size - 1);
            if (record instanceof ChatRecord) {
                day = ((ChatRecord) record).getLatestDay();
            } else {
                day = this.lastDateDay;
            }
        }
        return day;
    }

    /**
     * Method check and if this check is wrong, method clear date day appear
     */
    private void repairLastDateDay() {
        Record last;
        String latestDay = "";
        // Walks from the oldest record to the newest, remembering the latest label seen; a label
        // is cleared only when it repeats the nearest older label. Example: records labeled A, A,
        // B from newest to oldest keep B and the older A, and the newest A loses its label.
        for (int i = data.size() - 1; i >= 0; i--) {
            last = data.get(i);
            if (last instanceof ChatRecord) {
                ChatRecord chatRecord = (ChatRecord) last;
                if (latestDay.equals(chatRecord.getLatestDay())) {
                    chatRecord.setLatestDay(null);
                } else if (chatRecord.getLatestDay() != null) {
                    latestDay = chatRecord.getLatestDay();
                }
            } else if (last instanceof CallRecordAsMsg) {
                CallRecordAsMsg callRecordAsMsg = (CallRecordAsMsg) last;
                if (callRecordAsMsg.getLatestDay() != null && latestDay.equals(callRecordAsMsg.getLatestDay())) {
                    callRecordAsMsg.setLatestDay(null);
                } else if (callRecordAsMsg.getLatestDay() != null) {
                    latestDay = callRecordAsMsg.getLatestDay();
                }
            }

        }
    }

    public static int setMsgAsSend(Integer id, ArrayList<Record> data) {
        return setMsgStatus(id, data, PhonelixMessageStatus.SENDED);
    }

    public static int setMsgAsDelivered(String id, ArrayList<Record> data) {
        return setMsgStatus(id, data, PhonelixMessageStatus.DELIVERED);
    }

    /**
     * Throws when the id is not in the list. A record that is not a ChatRecord keeps its status,
     * and its index is still returned.
     */
    private static int setMsgStatus(Integer id, ArrayList<Record> data, PhonelixMessageStatus messageStatus) {
        int index = Record.getDataPosition(id, data);
        if (index == -1)
            throw new IllegalArgumentException("Id: " + id + " not found");
        Record record = data.get(index);
        if (record instanceof ChatRecord) {
            ((ChatRecord) record).setMessageStatus(messageStatus);
            data.set(index, record);
        }
        return index;
    }

    /**
     * Finds the record by stanza id through Record.getDataPosition; a record that is not a
     * ChatRecord keeps its status.
     */
    private static int setMsgStatus(String stanzaID, ArrayList<Record> data, PhonelixMessageStatus messageStatus) {
        int index = Record.getDataPosition(stanzaID, data);
        Record record = data.get(index);
        if (record instanceof ChatRecord) {
            ((ChatRecord) record).setMessageStatus(messageStatus);
            data.set(index, record);
        }
        return index;
    }


    /**
     * Marks every DELIVERED ChatRecord with a time at or before the given time as DISPLAYED and
     * returns the positions it changed.
     */
    public static ArrayList<Integer> setMsgAsDisplayed(long time, ArrayList<Record> data) {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Record record = data.get(i);
            long curentTime = record.getTime();
            if (curentTime <= time) {
                if (record instanceof ChatRecord && ((ChatRecord) record).getMessageStatus() == PhonelixMessageStatus.DELIVERED) {
                    ((ChatRecord) record).setMessageStatus(PhonelixMessageStatus.DISPLAYED);
                    data.set(i, record);
                    positions.add(i);
                }
            }
        }
        return positions;
    }

    /**
     * True when a known previous day differs from the current lastDateDay; a null previous day
     * never counts as a change.
     */
    public boolean addDate(String lastDay) {
        return lastDay != null && !lastDay.equals(this.lastDateDay);
    }

    /**
     * An address containing '@' is treated as a phonelix chat, which enables the server-history
     * fallback.
     */
    private boolean isPhonelixChat() {
        return this.address.contains("@");
    }
}
