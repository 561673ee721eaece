/*
 * Resends a chat message, optionally with a file path, as a background task. It builds an outbox
 * record and lets the base class mark the record waiting if offline. It then sends the record
 * through the chat manager, and subclasses supply onPostResult.
 */
package cz.branelix.android.phonelix.activities.resend_item.tasks;

import android.content.Context;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParams;
import cz.branelix.android.phonelix.chat.background.files.PhonelixChatFileParseExpcetion;
import cz.branelix.android.phonelix.chat.background.files.PhonelixUploadService;
import cz.branelix.android.phonelix.other.Log;

import org.jivesoftware.smack.SmackException;

public abstract class ResendRecordTask extends ResendTask<String> {

    private static final String TAG = "ResendRecordTask";


    public ResendRecordTask(Context context, String taskId, String adress) {
        super(context, taskId, adress);
    }

    /**
     * Expects strings[0] as the message text and strings[1] as a file path or null. When offline,
     * setId marks the record WAIT_FOR_SEND and checkOnlineOrThrow then throws, so this returns
     * false with an error set. onPostExecute still reports true and shows no toast, because the
     * record is waiting.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            String text = strings[0];
            String path = strings[1];
            if (path == null) {
                chatRecord = phonelixChatManager.createOutboxChatRecord(adress, text);
            } else {
                chatRecord = phonelixChatManager.createOutboxChatRecordWithUriParams(adress, text, PhonelixChatFileParams.create(path));
            }
            setId(chatRecord);
            checkOnlineOrThrow();
            chatRecord.setBody(setText(text));
            phonelixChatManager.sendMsgOrThrow(adress, chatRecord, path);
            return true;
        } catch (PhonelixChatOfflineException | SmackException.NotConnectedException | InterruptedException | PhonelixChatFileParseExpcetion e) {
            Log.e(TAG, "doInBackground error", e);
            error = context.getString(R.string.operation_failed);
            return false;
        }
    }

    private String setText(String text) {
        return PhonelixUploadService.setText(text);
    }
}
