package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServicesTask;

/**
 * Base of the tasks that answer a friend request (first parameter: the other user's e-mail);
 * the listener gets the result with the list position the task was made for.
 */
public abstract class FriendRequestOperationTask extends WpServicesTask<String, Void, Boolean> {

    private static final String TAG = "FriendRequestOperationTask";
    protected final Context context;
    private final int position;
    private final FriendRequestOperationTasksListener listener;
    private CharSequence errorMsg;

    public FriendRequestOperationTask(Context context, FriendRequestOperationTasksListener listener) {
        this(context, 0, listener);
    }

    public FriendRequestOperationTask(Context context, int position, FriendRequestOperationTasksListener listener) {
        this.context = context;
        this.position = position;
        this.listener = listener;
        errorMsg = context.getString(R.string.unknown_error);
    }

    protected abstract void operation(String email) throws Exception;

    /**
     * The answered request no longer counts; the request notification goes once none waits.
     */
    protected void requestAnswered(String email) {
        PhonelixNotificationManager notificationManager = new PhonelixNotificationManager(context);
        notificationManager.removeFriendRequest(email);
        if (notificationManager.getFriendRequestCount() == 0) {
            context.sendBroadcast(new Intent(PhonelixNotificationManager.DISMISS_ALL_FREIND_REQUEST_NOTIFICATION));
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        initWpService(context);
        try {
            operation(params[0]);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "friend request operation error", e);
            errorMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
        listener.onResult(result, position);
    }

    public interface FriendRequestOperationTasksListener {
        void onResult(Boolean success, int position);
    }
}
