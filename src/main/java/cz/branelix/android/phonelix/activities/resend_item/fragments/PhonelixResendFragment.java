/*
 * Handles the phone contacts tab of the resend screen. Tapping a contact sends the current item to
 * that contact's email in the background. The activity, cast in onAttach, must implement
 * ResendFragmentComunicator and owns the shared sent and sending lists and the content to send. A
 * tap is ignored when its search string is already in the sent list. Otherwise the string is added
 * first, the email is taken from the tapped position, and a file or text task starts on the thread
 * pool. The task updates the cursor adapter's row at start and end. On failure it removes the task
 * id from the sent list, and each step calls refreshOthers.
 */
package cz.branelix.android.phonelix.activities.resend_item.fragments;

import android.app.Activity;
import android.os.AsyncTask;

import cz.branelix.android.phonelix.activities.resend_item.adapters.ResendContactAdapterComunicator;
import cz.branelix.android.phonelix.activities.resend_item.adapters.phonelix.ResendContactAdapter;
import cz.branelix.android.phonelix.activities.resend_item.tasks.ResendRecordTask;
import cz.branelix.android.phonelix.activities.resend_item.tasks.SendSharedFileTask;
import cz.branelix.android.phonelix.activities.select_contact.fragments.SelectedPhonelixContacts;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactCursorAdapter;

import java.util.ArrayList;

public class PhonelixResendFragment extends SelectedPhonelixContacts implements ResendContactAdapterComunicator {

    private static final String TAG = "PhonelixResendFragment";
    ResendFragmentComunicator resendFragmentComunicator;

    public PhonelixResendFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // ResendFragmentComunicator.
        this.resendFragmentComunicator = (ResendFragmentComunicator) activity;
    }


    private ResendContactAdapter getAdapter() {
        // The cast relies on the list adapter being the one built in createContactCursorAdapter.
        return ((ResendContactAdapter) getListAdapter());
    }

    @Override
    public ContactCursorAdapter createContactCursorAdapter() {
        // The third argument is true for asLocalContact. Passing this fragment as the communicator
        // lets the rows read the activity's id lists.
        return new ResendContactAdapter(context, contactCursor, true, selectedContact, asLocalContacts, PhonelixResendFragment.this);
    }

    @Override
    public void sendResultToContactComunicator(String searchString, String type, String realContact, int position) {
        // Recording the search string before sending blocks a repeat send while the first is still
        // running.
        if (!resendFragmentComunicator.getSendsIds().contains(searchString)) {
            resendFragmentComunicator.getSendsIds().add(searchString);
            String email = getEmail(position);
            sendItem(searchString, email);
        }

    }

    private void sendItem(String searchString, String email) {
        // The activity decides between sharing a file, by its Uri and file type, and resending
        // text with a subject.
        if (resendFragmentComunicator.isAsFileSend()) {
            new SendSharedFileTask(context, searchString, email, resendFragmentComunicator.getFileType()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    getAdapter().progressView(taskId);
                    resendFragmentComunicator.refreshOthers();
                }

                @Override
                public void onPostResult(Boolean result) {
                    PhonelixResendFragment.this.setAdapterResult(taskId, result);
                    resendFragmentComunicator.refreshOthers();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resendFragmentComunicator.getUriOfFile());
        } else {
            new ResendRecordTask(context, searchString, email) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    getAdapter().progressView(taskId);
                    resendFragmentComunicator.refreshOthers();
                }

                @Override
                public void onPostResult(Boolean result) {
                    PhonelixResendFragment.this.setAdapterResult(taskId, result);
                    resendFragmentComunicator.refreshOthers();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resendFragmentComunicator.getTextToSend(), resendFragmentComunicator.getSubjectToSend());
        }
    }

    private void setAdapterResult(String taskId, boolean result) {
        // Marks the rows for this task as finished. Only a failure removes the task id from the
        // shared sent list.
        getAdapter().chceckedView(taskId, result);
        if (result == false) {
            resendFragmentComunicator.getSendsIds().remove(taskId);
        }
    }

    @Override
    public ArrayList<String> getSendsIds() {
        return resendFragmentComunicator.getSendsIds();
    }

    @Override
    public ArrayList<String> getSendingIds() {
        return resendFragmentComunicator.getSendingIds();
    }
}
