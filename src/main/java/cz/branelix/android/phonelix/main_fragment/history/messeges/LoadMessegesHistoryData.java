/*
 * Loads chat history into a shared list of records, one time window per pass. Each getData pass
 * reads SMS, then the app's own messages, from the local message store, then online records. All
 * three sources are bounded by a start time and the last time already in the list, and the list is
 * sorted after each pass. The pass repeats itself until the window start stops being positive or
 * the list looks full enough. checkNewsRecords adds records newer than the list's first record.
 * Concrete subclasses must supply onGetArrayData, as MessegesHistory does.
 */
package cz.branelix.android.phonelix.main_fragment.history.messeges;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.items.record.RecordType;
import cz.branelix.android.phonelix.main_fragment.history.LoadData;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

/**
 * Loads the message history from SMS, Phonelix messages and online records.
 */

public abstract class LoadMessegesHistoryData extends LoadData {
    private final String TAG = "LoadMessegesHistoryData";

    public LoadMessegesHistoryData(Context context) {
        this(context, null);
    }

    public LoadMessegesHistoryData(Context context, @Nullable Bundle savedInstanceState) {
        super(context, savedInstanceState);
    }

    @Override
    public boolean onLoadingRequest(ArrayList<Record> data) {
        // A loading request always appends to the existing list and never clears it.
        return getData(true, data);
    }

    @Override
    public boolean getData(boolean dataAdding, ArrayList<Record> historyData) {
        // Incremented on every pass, including the recursive ones made below.
        numberOfCycles++;
        // With dataAdding false the list is emptied first, so a refresh rebuilds it from scratch.
        if (!dataAdding)
            deleteAll(historyData);

        // poslední čas z tabulky
        long lastTimeInList = 0;

        // čas ze kterého budeme načítat online záznamy
        long timeFrom = 0;


        lastTimeInList = getLastTimeInList(historyData);
        timeFrom = onlineRecordFrom(lastTimeInList);

        // local data loading

        try {
            // Each source is wrapped separately, so a failure or a disabled source (getSMS signals
            // this with this exception) does not stop the other sources loading.
            getSMS(historyData, timeFrom, lastTimeInList);
        } catch (CursorIndexOutOfBoundsException ignored) {

        }
        try {
            getPhonelixMsgs(historyData, timeFrom, lastTimeInList);
        } catch (CursorIndexOutOfBoundsException ignored) {

        }

        // online data loading
        try {
            // Recomputed because the local records just added may have moved the list's last time.
            lastTimeInList = getLastTimeInList(historyData);
            timeFrom = onlineRecordFrom(lastTimeInList);

            if (isOnline()) {
                Log.e(TAG, "getDate requst start");
                getOnlineRecords(historyData, timeFrom, lastTimeInList);
            }
        } catch (CursorIndexOutOfBoundsException | ArrayIndexOutOfBoundsException ignored) {

        }

        sort(historyData);
        // A window start of zero or less ends loading and reports false.
        if (timeFrom <= 0) {

            endLoop(historyData);
            return false;
        } else {
            // Reads as (1 to 9 records) OR not loaded enough. For example, 4 records with timeFrom
            // 500 start another pass. An empty list stops here, returning true, unless
            // wasLoadedEnought says otherwise.
            if (historyData.size() < 10 && historyData.size() != 0 || !wasLoadedEnought(historyData)) {
                return getData(true, historyData);
            }
            endLoop(historyData);
            return true;
        }


    }

    private void getSMS(ArrayList<Record> historyData, long timeFrom, long lastTimeInList) {
        // The exception is caught in getData, so a disabled SMS source simply contributes nothing.
        if (!messageDatabase.isSMSEnable()) {
            throw new CursorIndexOutOfBoundsException("sms is not enable");
        }
        Cursor smsCursor = messageDatabase.getSms(msgContactInDataList, timeFrom, lastTimeInList);

        if (smsCursor != null) {
            try {
                // Rows are loaded as chat records, and the cursor is closed in finally even if
                // loadCursor throws.
                loadCursor(historyData, smsCursor, RecordType.CHAT_RECORD, false);
            } finally {
                smsCursor.close();

            }
        }
    }

    private void getPhonelixMsgs(ArrayList<Record> historyData, long timeFrom, long lastTimeInList) {
        // The query is scoped to the signed-in account's email and grouped by thread.
        Cursor phonelixMsgsCursor = messageDatabase.getPhonelixMsgsGroupByThreadId(PhonelixAcountService.getUserEmail(context), msgContactInDataList, timeFrom, lastTimeInList);

        if (phonelixMsgsCursor != null) {
            try {
                loadCursor(historyData, phonelixMsgsCursor, RecordType.CHAT_RECORD, true);
            } finally {
                phonelixMsgsCursor.close();

            }
        }
    }

    @Override
    public int checkNewsRecords(ArrayList<Record> data) {
        // Only records newer than the list's first record time are fetched.
        long theLatestRecord = getFirstRecordTime(data);
        Cursor smsCursor = messageDatabase.checkNewData(theLatestRecord);

        {
            // Rows are walked from last to first, so they are handed to addNewData in reverse
            // cursor order.
            if (smsCursor.moveToLast()) {
                do {
                    addNewData(data, smsCursor, RecordType.CHAT_RECORD, false);
                } while (smsCursor.moveToPrevious());
            }
        }

        Cursor phonelixCursor = messageDatabase.checkNewData(PhonelixAcountService.getUserEmail(context), theLatestRecord);
        {
            if (phonelixCursor.moveToLast()) {
                do {
                    addNewData(data, phonelixCursor, RecordType.CHAT_RECORD, true);
                } while (phonelixCursor.moveToPrevious());
            }
        }

        int addRec = 0;
        // A negative count is treated as zero. The method returns 2 if either source added rows,
        // and 0 otherwise.
        addRec += smsCursor.getCount() < 0 ? 0 : smsCursor.getCount();
        addRec += phonelixCursor.getCount() < 0 ? 0 : phonelixCursor.getCount();

        smsCursor.close();
        phonelixCursor.close();

        sort(data);

        if (addRec > 0)
            return 2;
        else
            return 0;
    }
}
