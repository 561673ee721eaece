package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.Context;

import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.other.Log;

/**
 * Ends the friendship with the cloud contact of the given contact id and deletes its rows.
 */
public class DeleteFriendTask extends CloudDialogsTask {

    private static final String TAG = "DeleteFriendTask";
    private final String contactID;

    public DeleteFriendTask(Context context, String contactID, CloudDialogsTaskListener listener) {
        super(context, listener);
        this.contactID = contactID;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        initWpService(context);
        try {
            PhonelixContactsManager contactsManager = new PhonelixContactsManager(context);
            wpServices.removeFriend(contactsManager.getEmailByID(contactID));
            contactsManager.deleteContact(contactID);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "removeFriend error", e);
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
