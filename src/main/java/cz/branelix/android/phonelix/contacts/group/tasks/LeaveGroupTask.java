/*
 * Leaves a group chat in the background: it first tells the web service about the leave, then
 * leaves the multi-user chat room, and on the main thread passes true or false to the listener.
 */
package cz.branelix.android.phonelix.contacts.group.tasks;

import android.content.Context;

import cz.branelix.android.phonelix.chat.background.muc.PhonelixMultiUserChatManager;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask;
import cz.branelix.android.phonelix.other.Log;

/**
 * Class by slouzi k opusteni skupinového chatu
 */
public class LeaveGroupTask extends CloudDialogsTask {

    private static final String TAG = "LeaveGroupTask";
    private final PhonelixMultiUserChatManager phonelixMultiUserChatManager;

    public LeaveGroupTask(final Context context, final CloudDialogsTask.CloudDialogsTaskListener listener) {
        super(context, listener);
        phonelixMultiUserChatManager = new PhonelixMultiUserChatManager(context);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        initWpService(context);

        try {
            // A call with no room id, or any exception from either call, ends in false. Because
            // the service call comes first, a failure there means the room is never left.
            final String roomJid = params[0];
            wpServices.onLeavGroup(roomJid);
            phonelixMultiUserChatManager.leave(roomJid);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "doInBackground error", e);
            return false;
        }

    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        listener.onResult(result);
    }


}
