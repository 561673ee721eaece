/*
 * Handles the global users tab of the resend screen. Clicking a user sends the current item to
 * that user's email in the background. The activity, cast in onAttach, must implement
 * ResendFragmentComunicator and owns the shared sent and sending lists and the content to send.
 * The user's first contact information has to be an email, and that email serves both as the
 * sent-list id and as the recipient. A click is ignored if the email is already in the sent list.
 * Each task shows progress on the adapter when it starts and reports its result when it ends. On
 * failure the task id is removed from the sent list, and refreshOthers updates the other tabs at
 * both steps.
 */
package cz.branelix.android.phonelix.activities.resend_item.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import cz.branelix.android.phonelix.activities.friend.find_friends.FindFriendAdapter;
import cz.branelix.android.phonelix.activities.resend_item.adapters.ResendContactAdapterComunicator;
import cz.branelix.android.phonelix.activities.resend_item.adapters.global.ResendGlobalUsersAdapter;
import cz.branelix.android.phonelix.activities.resend_item.tasks.ResendRecordTask;
import cz.branelix.android.phonelix.activities.resend_item.tasks.SendSharedFileTask;
import cz.branelix.android.phonelix.activities.select_contact.fragments.global_users.SelectedGlobalUsers;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public class GlobalUsersResendItemFragment extends SelectedGlobalUsers implements ResendContactAdapterComunicator {

    private static final String TAG = "GlobalUsersResendItemFragment";
    ResendFragmentComunicator resendFragmentComunicator;

    public GlobalUsersResendItemFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // ResendFragmentComunicator.
        this.resendFragmentComunicator = (ResendFragmentComunicator) activity;
    }

    public ResendGlobalUsersAdapter getAdapter() {
        // Assumes findFriendAdapter holds the adapter created by initAdapter.
        return (ResendGlobalUsersAdapter) findFriendAdapter;
    }

    @Override
    public FindFriendAdapter initAdapter() {
        // This fragment is passed twice: once as the click listener and once as the communicator
        // that supplies the shared id lists.
        return new ResendGlobalUsersAdapter(parentActivity, data, this, this);
    }

    @Override
    protected void onUserClick(PhonelixDataTransfer dataTransfer, View view, PhonelixUser phonelixUser) {
        // Only the first contact information entry is examined. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        ContactInformation information = dataTransfer.getContactInformations().get(0);
        if (information.isEmail()) {
            String searchString = String.valueOf(information.getData());
            if (!resendFragmentComunicator.getSendsIds().contains(searchString)) {
                Log.d(TAG, "resendItem id:" + searchString);
                resendFragmentComunicator.getSendsIds().add(searchString);
                // The same email string is both the sent-list id and the recipient address.
                sendItem(searchString, searchString);
            }
        } else {
            // A user whose first entry is not an email ends the click with IllegalStateException
            // instead of sending anything.
            throw new IllegalStateException("User has no email adress no first position");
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
                    GlobalUsersResendItemFragment.this.setAdapterResult(taskId, result);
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
                    GlobalUsersResendItemFragment.this.setAdapterResult(taskId, result);
                    resendFragmentComunicator.refreshOthers();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resendFragmentComunicator.getTextToSend(), resendFragmentComunicator.getSubjectToSend());
        }
    }

    private void setAdapterResult(String taskId, boolean result) {
        // Updates the rows for this task. Only a failed result removes the task id from the shared
        // sent list.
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
