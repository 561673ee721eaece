/*
 * Sends stored user feedback to the server. For each intent it reads every feedback row, submits
 * its device id, log and message through WpServices, and records the id when the call succeeds.
 * After the cursor is closed, only the rows that were sent are deleted, so failed ones stay in the
 * database for the next run.
 */
package cz.branelix.android.phonelix.background;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.database.FeedBackDatabase;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServices;

import java.util.ArrayList;

public class FeedBackService extends IntentService {
    private static final String TAG = "FeedBackService";

    public FeedBackService() {
        super("FeedBackService");
    }
    WpServices wpServices;

    FeedBackDatabase feedBackDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        feedBackDatabase = FeedBackDatabase.getInstance(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "start");
        wpServices = new WpServices(this);
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor feedBacks = feedBackDatabase.getAllFeedBack();
        Log.d(TAG, "found " + feedBacks.getCount() + " new feedbacks");
        while (feedBacks.moveToNext()) {

            Integer id = feedBacks.getInt(feedBacks.getColumnIndex("_id"));
            String device_id = feedBacks.getString(feedBacks.getColumnIndex("_devId"));
            String log = feedBacks.getString(feedBacks.getColumnIndex("_log"));
            String user_message = feedBacks.getString(feedBacks.getColumnIndex("_user_message"));
            try {
                Log.d(TAG, "sendfeedBackreRequest");
                wpServices.feedback(device_id, log, user_message);
                // The id is collected only after feedback returns without throwing, so a failed
                // send never deletes its row.
                ids.add(id);
                Log.d(TAG, "feedBackSend");
            } catch (Exception e) {
                Log.e(TAG, "sendfeedBack error", e);
            }

        }
        feedBacks.close();
        // Rows are deleted one id at a time, and only after the cursor has been closed.
        deleteIds(ids);
        Log.d(TAG, "end");
    }

    private void deleteIds(ArrayList<Integer> ids) {
        for (Integer id : ids) {
            feedBackDatabase.deleteFeedBack(id);
        }
    }
}
