/*
 * Walks every row of the device's phone-data cursor on a worker thread and asks the adapter to
 * check each number against the server, while a dialog shows progress. At the end it shows a
 * result toast, calls the listener, offers any users found as friends and sends a completion
 * broadcast. The cursor is queried in the constructor, and the task runs only after start() is
 * called. The cursor is closed in onPostExecute or onCancelled, whichever AsyncTask calls.
 */
package cz.branelix.android.phonelix.contacts.local;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.friend.frined_from_contact_list.FriendFromContactListUser;
import cz.branelix.android.phonelix.contacts.ImportContactsDialog;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public class ContactImport extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Action of the broadcast sent at the end of onPostExecute, with no extras.
     */
    public static final String LOCAL_CONTACT_IMPORT_COMPLETE = "cz.branelix.android.phonelix.LOCAL_CONTACT_IMPORT_COMPLETE";
    private static final String TAG = "ContactImport";
    private Cursor contacts;
    private ContactImportListener listener;
    /**
     * Number of rows handled so far. It is reset in onPreExecute and published once per row, so
     * for a 5-row cursor the dialog receives 1, 2, 3, 4, 5.
     */
    private int progress;
    private Context context;
    private PhonelixContactsManager contacsManager;
    private ImportContactsDialog dialog;
    private ContactImportAdapter adapter;

    public ContactImport(Context context, ContactImportListener listener) {
        this.context = context;
        this.listener = listener;
        contacsManager = new PhonelixContactsManager(context);
        adapter = new ContactImportAdapter(context);
        // The query runs on the calling thread and may return null; start() checks for that.
        contacts = adapter.databaseOperation();
        dialog = new ImportContactsDialog(context, this);
    }

    /**
     * Start sync all contacts
     */
    public void start() {
        // If the query failed, the task is not executed, so none of the callbacks that read the
        // cursor ever run with null.
        if (contacts != null) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queueing on the default serial executor.
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            Log.e(TAG, "contacts cursor is null can start synch task");
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
        // The row count becomes the dialog's total, so the last published progress equals it when
        // every row is read.
        int count = contacts.getCount();
        progress = 0;
        String message = context.getString(R.string.contacts_synching);

        dialog.setDialog(message, count);
        dialog.show();

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        Log.e(TAG, "contacst count: " + contacts.getCount());
        // The service is created here on the worker thread, before any row is checked. The found
        // list is emptied before rows add to it.
        adapter.initWpService();
        adapter.getFoundPhonelixUsers().clear();

        boolean success = putData(contacts);

        // putData always returns true, so the result is false only when the task was cancelled.
        return !isCancelled() && success;
    }

    private boolean putData(Cursor contacts) {
        // Cancellation is checked once per row, so a cancel stops the loop at the next row rather
        // than mid-row.
        while (contacts.moveToNext() && !isCancelled()) {
            Log.i(TAG, "cursor postion: " + contacts.getPosition());
            progress++;
            publishProgress(progress);
            // The adapter reads the number from the current row only and does not move the cursor.
            adapter.databaseOperation(contacts);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        dialog.update(values[0]);
    }

    @Override
    protected void onCancelled(Boolean success) {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the cursor has to be
        // closed here as well.
        super.onCancelled(success);
        closeContacts();
    }

    private void closeContacts() {
        if (contacts != null && !contacts.isClosed()) {
            contacts.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        closeContacts();
        if (isCancelled()) {
            Toast.makeText(context, R.string.operation_canceled, Toast.LENGTH_SHORT).show();
        } else if (!success) {
            Toast.makeText(context, R.string.something_went_wrong_operation_cant_be_complete, Toast.LENGTH_LONG).show();
        } else {
            String message = context.getString(R.string.contact_synch_complete);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        dialog.dismiss();


        listener.onEnd(success);

        // The friend dialog appears only when at least one user got through the adapter's filters.
        if (adapter.getFoundPhonelixUsers().size() > 0) {
            Log.i(TAG, "onPhonelixUserFound size: " + adapter.getFoundPhonelixUsers().size());
            showAddPhonelixFriendDialogs(adapter.getFoundPhonelixUsers());
        }

        sendContactImportCompleteBroadcast();
    }

    private void sendContactImportCompleteBroadcast() {
        Intent intent = new Intent();
        intent.setAction(LOCAL_CONTACT_IMPORT_COMPLETE);
        context.sendBroadcast(intent);
    }

    private void showAddPhonelixFriendDialogs(ArrayList<FriendFromContactListUser> foundPhonelixUsers) {

        PhonelixContactFoundDialog phonelixContactFoundDialog = new PhonelixContactFoundDialog(context);
        phonelixContactFoundDialog.setDialog(foundPhonelixUsers);
        phonelixContactFoundDialog.show();

    }

    public interface ContactImportListener {
        void onEnd(boolean success);
    }
}
