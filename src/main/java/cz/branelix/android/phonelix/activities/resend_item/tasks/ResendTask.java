/*
 * Base for background send tasks: a subclass's doInBackground fills chatRecord and error, and
 * onPostExecute on the UI thread turns them into a result and an optional toast. Online state is
 * read from PhonelixChatManager. A record marked WAIT_FOR_SEND counts as a success that needs no
 * error message.
 */
package cz.branelix.android.phonelix.activities.resend_item.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.speech.tts.Voice;
import android.widget.Toast;

import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.Log;

public abstract class ResendTask<Input> extends AsyncTask<Input, Voice, Boolean> {
    private static final String TAG = "ResendRecordTask";
    protected final String adress;
    protected final String taskId;
    protected ChatRecord chatRecord;
    protected final PhonelixChatManager phonelixChatManager;
    protected final Context context;
    /**
     * Set by subclasses to a user-facing message; null means there is nothing to show.
     */
    protected String error = null;

    public ResendTask(Context context, String taskId, String adress) {
        this.context = context;
        this.phonelixChatManager = new PhonelixChatManager(context);
        this.taskId = taskId;
        this.adress = adress;
    }

    /**
     * Reports success if the task returned true or left the record waiting to send, so an offline
     * send still counts. The toast needs both a set error and a record that is not in
     * WAIT_FOR_SEND.
     */
    @Override
    protected void onPostExecute(Boolean cannSend) {
        super.onPostExecute(cannSend);
        onPostResult(cannSend || isWaitingToSend());
        if (shouldShowError()) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
    }

    public abstract void onPostResult(Boolean cannSend);

    private boolean isWaitingToSend() {
        return chatRecord != null && chatRecord.getMessageStatus() == PhonelixMessageStatus.WAIT_FOR_SEND;
    }

    /**
     * A null chatRecord lands in the catch and counts as not waiting, so any set error is shown.
     */
    private boolean shouldShowError() {
        boolean addToQueue = false;
        try {
            if (chatRecord.getMessageStatus() == PhonelixMessageStatus.WAIT_FOR_SEND) {
                addToQueue = true;
            }
        } catch (NullPointerException anEx) {
            Log.w(TAG, "shouldShowError error", anEx);
        }
        return !(error == null || addToQueue);
    }

    protected boolean checkOnline() {
        try {
            checkOnlineOrThrow();
            return true;
        } catch (PhonelixChatOfflineException e) {
            return false;
        }
    }

    protected void checkOnlineOrThrow() throws PhonelixChatOfflineException {
        PhonelixChatManager.checkIfIsOnline();
    }

    /**
     * The status is set before the record goes to phonelixChatManager.setId, so a record created
     * offline reaches the manager already marked WAIT_FOR_SEND.
     */
    protected void setId(final ChatRecord chatRecord) {
        if (!checkOnline()) {
            chatRecord.setMessageStatus(PhonelixMessageStatus.WAIT_FOR_SEND);
        }
        phonelixChatManager.setId(chatRecord);
    }
}
