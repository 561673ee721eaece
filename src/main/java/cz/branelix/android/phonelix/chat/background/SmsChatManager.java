/*
 * Sends an outgoing chat record as an SMS through the WP service in a background task, then
 * records the result in the database and the chat list. The worker gives a new record an id,
 * queues it and publishes it so the listener can show it. It then looks up the caller-ID number
 * for the current SIP account and sends the body. The listener's new-data checks stay blocked from
 * the start of the worker until the progress step.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;
import android.support.annotation.MainThread;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpServicesTask;

/**
 * Odesila textove zpravy SMS pres WP sluzby
 */
public class SmsChatManager extends PhonelixChatManagerSuperClass {

    public SmsChatManager(Context context, PhonelixChatListener phonelixChatListener1) {
        super(context, phonelixChatListener1);
    }

    /**
     * Metoda pro sendnuti sms zpravy
     * @param destinationNumber
     * @param chatRecord
     */
    @MainThread
    public void sendSMS(final String destinationNumber, ChatRecord chatRecord) {
        // The record is passed as the task parameter and kept in the field below, so onPostExecute
        // can read the id the worker may have assigned.
        new WpServicesTask<ChatRecord, ChatRecord, Boolean>() {

            private ChatRecord chatRecord;
            private String error;

            @Override
            protected Boolean doInBackground(ChatRecord... params) {
                initWpService(context);
                chatRecord = params[0];
                if (phonelixChatListener != null) {
                    phonelixChatListener.blockCheckNewData();
                }
                boolean isNewMap = false;
                // An id of -1 marks a record not yet stored; it gets an id and is flagged as new,
                // so the progress step adds it instead of moving an existing item.
                if (chatRecord.getId() == -1) {
                    setId(chatRecord);
                    isNewMap = true;
                }
                addToQueue(chatRecord, isNewMap);
                publishProgress(chatRecord);
                String sipNumber = PhonelixLinphoneManager.getInstance().getCurrentSipNumber();
                try {
                    String clipNumberStr = wpServices.getClipNumber(sipNumber);
                    // A hidden caller-ID number is replaced by the localized hidden_number text
                    // before sending.
                    clipNumberStr = isNumberHidden(clipNumberStr) ? context.getString(R.string
                            .hidden_number) : clipNumberStr;
                    wpServices.sendSMS(clipNumberStr, destinationNumber, chatRecord.getBody());
                    //update db
                    updateDb(chatRecord.getId(), PhonelixMessageStatus.SENDED);
                } catch (Exception e) {
                    // Any failure, including the caller-ID lookup, marks the record NOT_SENDED and
                    // keeps the exception message for the error toast.
                    error = e.getMessage();
                    updateDb(chatRecord.getId(), PhonelixMessageStatus.NOT_SENDED);
                    return false;
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(ChatRecord... values) {
                super.onProgressUpdate(values);
                if (phonelixChatListener != null) {
                    // Reads the flag stored for this record to choose between adding a new list
                    // item and moving the existing one.
                    boolean isNewData = isNewItemHasMap.get(values[0]);
                    if (isNewData) {
                        phonelixChatListener.addNewItem(values[0]);
                    } else {
                        phonelixChatListener.moveWithItem(values[0]);
                    }
                    phonelixChatListener.unblockCheckNewData();
                }
            }

            @Override
            protected void onPostExecute(Boolean isSend) {
                super.onPostExecute(isSend);
                updateItem(chatRecord.getId(), isSend ?
                        PhonelixMessageStatus.SENDED : PhonelixMessageStatus.NOT_SENDED);
                if (isSend) {
                    Toast.makeText(context, R.string.sms_send, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }

            private boolean isNumberHidden(String number) {
                return Record.isNumberHidden(number);
            }
        }.execute(chatRecord);
    }
}
