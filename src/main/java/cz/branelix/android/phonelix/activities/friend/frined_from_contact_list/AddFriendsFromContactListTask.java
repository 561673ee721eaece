/*
 * Sends a friend request to each selected user's email, one after another on the background
 * thread, by reusing the single-request logic of SendFriendRequestTask. It stops at the first
 * failure, then passes the overall result to the listener and shows a toast with a singular or
 * plural success message, or the inherited error message.
 */
package cz.branelix.android.phonelix.activities.friend.frined_from_contact_list;

import android.content.Context;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.CloudDialogsTask;
import cz.branelix.android.phonelix.contacts.cloud.friends.tasks.SendFriendRequestTask;

import java.util.ArrayList;

public class AddFriendsFromContactListTask extends SendFriendRequestTask {
    private final ArrayList<FriendFromContactListUser> data;

    public AddFriendsFromContactListTask(Context context, ArrayList<FriendFromContactListUser> data, CloudDialogsTask.CloudDialogsTaskListener listener) {
        super(context, listener);
        this.data = data;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        for (FriendFromContactListUser friendFromContactListUser : data) {
            // Requests run in list order and are not rolled back. With three users where the
            // second fails, the first request has already gone out, the third is never sent, and
            // the result is false.
            Boolean success = super.doInBackground(friendFromContactListUser.getEmail());
            if (!success) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The listener runs before the toast, so the activity may call finish first; the toast
        // still uses the stored context.
        listener.onResult(success);
        if (success) {

            String msg;
            // A single request gets the singular message; two or more get the plural one.
            if (data.size() == 1) {
                msg = context.getString(R.string.request_send);
            } else {
                msg = context.getString(R.string.requests_send);
            }

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
