package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.Context;

import cz.branelix.android.phonelix.other.Log;

/**
 * Sends a friend request to the user whose e-mail is the first parameter.
 */
public class SendFriendRequestTask extends CloudDialogsTask {

    private static final String TAG = "SendFriendRequestTask";

    public SendFriendRequestTask(Context context, CloudDialogsTaskListener listener) {
        super(context, listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        initWpService(context);
        try {
            wpServices.sendFriendRequest(params[0]);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "sendFriendRequest error", e);
            errorMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        listener.onResult(result);
    }
}
