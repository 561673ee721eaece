package cz.branelix.android.phonelix.main_fragment.history.last;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.items.record.RecordType;
import cz.branelix.android.phonelix.main_fragment.history.call.LoadCallHistoryData;

import java.util.ArrayList;

/**
 * Loads calls and, for the same span of time, the last message of each contact (SMS, Phonelix
 * messages and, when online, the server's chat archive).
 */
public abstract class LoadLastActivityData extends LoadCallHistoryData {

    public LoadLastActivityData(Context context) {
        this(context, null);
    }

    public LoadLastActivityData(Context context, @Nullable Bundle savedInstanceState) {
        super(context, savedInstanceState);
    }

    @Override
    public boolean getData(boolean dataAdding, ArrayList<Record> data) {
        if (!dataAdding)
            deleteAll(data);
        long lastTimeInList = getLastTimeInList(data);
        boolean next = true;
        try {
            getCalls(data, dataAdding);
        } catch (CursorIndexOutOfBoundsException e) {
            next = false;
        }
        // messages between the oldest call loaded (or the beginning) and the former end of the list
        long timeFrom = next ? getLastTimeInList(data) : 0;
        next |= loadMsgs(data, messageDatabase.getSms(msgContactInDataList, timeFrom, lastTimeInList), false);
        next |= loadMsgs(data, messageDatabase.getPhonelixMsgsGroupByThreadId(PhonelixAcountService.getUserEmail(context),
                msgContactInDataList, timeFrom, lastTimeInList), true);
        if (isOnline()) {
            try {
                getOnlineRecords(data, timeFrom, lastTimeInList);
            } catch (CursorIndexOutOfBoundsException | ArrayIndexOutOfBoundsException ignored) {
            }
        }
        sort(data);
        stackData(data);
        endLoop(data);
        return next;
    }

    /**
     * Returns true when the page filled before the cursor ended.
     */
    private boolean loadMsgs(ArrayList<Record> data, Cursor cursor, boolean phonelix) {
        if (cursor == null) {
            return false;
        }
        try {
            loadCursor(data, cursor, RecordType.CHAT_RECORD, phonelix);
            return true;
        } catch (CursorIndexOutOfBoundsException e) {
            return false;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int checkNewsRecords(ArrayList<Record> data) {
        if (data.size() == 0) {
            return 0;
        }
        long theLatestRecord = getFirstRecordTime(data);
        int result = super.checkNewsRecords(data);
        Cursor smsCursor = messageDatabase.checkNewData(theLatestRecord);
        Cursor phonelixCursor = messageDatabase.checkNewData(PhonelixAcountService.getUserEmail(context), theLatestRecord);
        int addRec = addNews(data, smsCursor, false) + addNews(data, phonelixCursor, true);
        sort(data);
        return addRec > 0 ? 2 : result;
    }

    private int addNews(ArrayList<Record> data, Cursor cursor, boolean phonelix) {
        int count = Math.max(cursor.getCount(), 0);
        if (cursor.moveToLast()) {
            do {
                addNewData(data, cursor, RecordType.CHAT_RECORD, phonelix);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return count;
    }
}
