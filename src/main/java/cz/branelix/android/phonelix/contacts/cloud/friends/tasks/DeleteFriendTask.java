package cz.branelix.android.phonelix.contacts.cloud.friends.tasks;

import android.content.ContentValues;
import android.content.Context;

import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.database.ContactDatabase;
import cz.branelix.android.phonelix.other.Log;

/**
 * Ends the friendship with the cloud contact of the given contact id and deletes its rows, or
 * keeps them as a company contact when the friend is a colleague.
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
            String email = contactsManager.getEmailByID(contactID);
            wpServices.removeFriend(email);
            if (wpServices.isCompanyContact(email)) {
                ContentValues values = new ContentValues();
                values.put(ContactDatabase.CONTACT_TYPE, String.valueOf(PhonelixContactType.COMPANY_CONTACT));
                new ContactDatabase(context).update(contactID, values);
            } else {
                contactsManager.deleteContact(contactID);
            }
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
