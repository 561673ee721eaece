/*
 * Handles the search-results tab of the resend screen. When a result is tapped, it sends the
 * current item to that contact in the background and reflects progress in the list. The activity
 * must implement ResendFragmentComunicator. onAttach casts it, and that object owns the shared
 * sent and sending id lists, the content to send, and refreshOthers for the sibling tabs. A tap is
 * ignored if its search string is already in the sent list. Otherwise the string is added before
 * the task starts. Each task marks its row busy in onPreExecute and reports its result to the
 * adapter afterwards. Every step also asks the activity to refresh the other tabs.
 */
package cz.branelix.android.phonelix.activities.resend_item.fragments;

import android.app.Activity;
import android.os.AsyncTask;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.resend_item.adapters.ResendContactAdapterComunicator;
import cz.branelix.android.phonelix.activities.resend_item.adapters.find.ResendFindContactAdapter;
import cz.branelix.android.phonelix.activities.resend_item.tasks.ResendRecordTask;
import cz.branelix.android.phonelix.activities.resend_item.tasks.SendSharedFileTask;
import cz.branelix.android.phonelix.contacts.search.FindContactFragment;
import cz.branelix.android.phonelix.contacts.search.FindTaskResult;
import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.ArrayList;

public class FindResendItemFragment extends FindContactFragment implements ResendContactAdapterComunicator {

    ResendFragmentComunicator resendFragmentComunicator;

    public FindResendItemFragment() {
        super();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // ResendFragmentComunicator.
        this.resendFragmentComunicator = (ResendFragmentComunicator) activity;
    }

    @Override
    public boolean shouldLoadLocalContacts() {
        return false;
    }

    @Override
    public void sendResultToContactComunicator(String sourceSearchString, String type, String realContact, int position) {
        // The add happens right after the check, so a second tap on the same search string before
        // the task ends is ignored.
        if (!resendFragmentComunicator.getSendsIds().contains(sourceSearchString)) {
            resendFragmentComunicator.getSendsIds().add(sourceSearchString);
            int[] sectionPos = getRealPosition(position);
            // A second index of -1 means the position is not a contact row.
            if (sectionPos[1] != -1) {
                PhonelixUser item = getAdapter().getAdapterData().get(sectionPos[0]).getData().get(sectionPos[1]);
                String email = item.getEmail();
                sendItem(sourceSearchString, email);
            }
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
                    // onPreExecute runs on the UI thread before the background work starts, so the
                    // row can be switched to its progress state there.
                    getAdapter().progressView(taskId);
                    resendFragmentComunicator.refreshOthers();
                }

                @Override
                public void onPostResult(Boolean result) {
                    FindResendItemFragment.this.setAdapterResult(taskId, result);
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
                    FindResendItemFragment.this.setAdapterResult(taskId, result);
                    resendFragmentComunicator.refreshOthers();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resendFragmentComunicator.getTextToSend(), resendFragmentComunicator.getSubjectToSend());
        }
    }

    @Override
    public void initAdapter() {
        // Passing this fragment as the communicator lets the adapter read the activity's shared
        // lists. The adapter starts with an empty result list.
        findContactAdapter = new ResendFindContactAdapter(context, R.layout.swipe_layout_list, new ArrayList<FindTaskResult>(), this);
    }

    protected ResendFindContactAdapter getAdapter() {
        // The cast holds as long as findContactAdapter is the instance created in initAdapter.
        return (ResendFindContactAdapter) findContactAdapter;
    }

    private void setAdapterResult(String taskId, boolean result) {
        // The adapter marks rows for this task as done or failed. A failed task's id is then taken
        // out of the shared sent list.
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
