package cz.branelix.android.phonelix.main_fragment.history.call;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.items.record.RecordType;
import cz.branelix.android.phonelix.main_fragment.history.LoadData;

import java.util.ArrayList;

/**
 * Loads the call history page by page from the call database, calls of one number close in time
 * stacked into one row.
 */
public abstract class LoadCallHistoryData extends LoadData {

    public LoadCallHistoryData(Context context) {
        this(context, null);
    }

    public LoadCallHistoryData(Context context, @Nullable Bundle savedInstanceState) {
        super(context, savedInstanceState);
    }

    /**
     * Returns true while older calls are left to load.
     */
    @Override
    public boolean getData(boolean dataAdding, ArrayList<Record> data) {
        if (!dataAdding)
            deleteAll(data);
        boolean next = true;
        try {
            getCalls(data, dataAdding);
        } catch (CursorIndexOutOfBoundsException e) {
            next = false;
        }
        stackData(data);
        endLoop(data);
        return next;
    }

    /**
     * Puts calls newer than the first row on top; returns 2 when there are any, else 0.
     */
    @Override
    public int checkNewsRecords(ArrayList<Record> data) {
        int count = 0;
        if (data.size() == 0) {
            return count;
        }
        long theLatestRecord = getFirstRecordTime(data);
        Cursor cursor = callDatabase.getData();
        try {
            while (cursor.moveToNext() && cursor.getLong(cursor.getColumnIndex("date")) > theLatestRecord) {
                count++;
            }
            for (int i = count - 1; i >= 0; i--) {
                cursor.moveToPosition(i);
                addNewData(data, cursor, RecordType.CALL_RECORD, false);
            }
        } finally {
            cursor.close();
        }
        if (count > 0) {
            stackData(data);
            return 2;
        }
        return 0;
    }
}
