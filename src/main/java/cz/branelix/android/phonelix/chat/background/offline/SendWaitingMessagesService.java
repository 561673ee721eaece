/*
 * Runs as a queued background service that resends every message the local database still marks as
 * waiting. Each intent triggers one pass: rows are read from the database, rebuilt into chat
 * records, restamped with the current time and SENDING status, and routed to a text,
 * link-with-subject or file sender. The chat and file-transfer helpers are built in onCreate from
 * the static listener, so that listener must be assigned before the service starts. A one-second
 * pause separates consecutive sends.
 */
package cz.branelix.android.phonelix.chat.background.offline;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.example.smack.files.SmackUploadFile;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.ChatRecycleAdapterListener;
import cz.branelix.android.phonelix.chat.background.PhonelixChatListener;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.files.PhonelixFileTransfer;
import cz.branelix.android.phonelix.chat.background.files.PhonelixUploadService;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixTime;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.ParseException;

public class SendWaitingMessagesService extends IntentService {

    private PhonelixChatManager chatManager;

    private MessageDatabase messageDatabase;
    private PhonelixFileTransfer fileTransfer;


    /**
     * Static so screens can attach themselves before the service exists; both fields may be null
     * when no screen is listening.
     */
    @Nullable
    public static ChatRecycleAdapterListener chatRecycleAdapterListener;
    /**
     * Read only in onCreate, so a listener assigned after the service instance is created does not
     * reach that instance's helpers.
     */
    @Nullable
    public static PhonelixChatListener chatListener;
    private static final String TAG = "SendWaitingMessagesService";

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public SendWaitingMessagesService() {
        super("SendWaitingMessagesService");
    }

    @Override public void onCreate() {
        super.onCreate();

        // The helpers are created once per service instance and reused for every intent the worker
        // thread handles.
        messageDatabase = new MessageDatabase(this);
        fileTransfer = new PhonelixFileTransfer(this, chatListener);
        chatManager = new PhonelixChatManager(this, chatListener);
    }



    @Override protected void onHandleIntent(@Nullable Intent intent) {

        Log.d(TAG, "start");

        resendData();
        Log.d(TAG, "end");
    }


    /**
     * Synchronized on the service instance, so two callers on the same instance cannot interleave
     * passes over the waiting rows.
     */
    private synchronized void resendData() {

        Cursor cursor = messageDatabase.getWaitForSendMessages();
        Log.d(TAG, "data to send: " + cursor.getCount());

        try {
        while (cursor.moveToNext()) {
            // Passing true asks createRecord for its variant of building a record from the current
            // cursor row.
            ChatRecord chatRecord = chatManager.createRecord(cursor, true);

            chatRecord.setMessageStatus(PhonelixMessageStatus.SENDING);

            // The stored send time is replaced with the moment of this resend, and the display
            // date is derived from that new value.
            long time = System.currentTimeMillis();
            chatRecord.setTime(time);
            chatRecord.setDate(getDate(chatRecord.getTime()));

            sendData(chatRecord);

            // Spaces sends one second apart, so a batch of 5 waiting rows takes at least 5
            // seconds; an interrupt only cuts the current pause short and the loop goes on.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        } finally {
            // Closes the cursor even when a send throws part-way through the rows.
            cursor.close();
        }
    }


    /**
     * A record with URI parameters and a non-empty URL path is sent as a text whose body is
     * rebuilt from the upload data. Otherwise file records go to the URI-stream sender or the
     * path-based sender, and everything else goes out as plain text.
     */
    private void sendData(ChatRecord chatRecord) {

        if(chatRecord.getChatRecordUriParams() != null && chatRecord.getURLpath() != null && !chatRecord.getURLpath().isEmpty()) {
            chatRecord.setBody(PhonelixUploadService.setText(chatRecord));
            sendFileWitUrl(chatRecord);
        } else {
            if (ChatRecord.isSendingFile(chatRecord)) {
                if(ChatRecord.isUriPath(chatRecord)) {
                    sendFile(Uri.parse(chatRecord.getFilePath()), chatRecord);
                } else {
                    sendFile(chatRecord);
                }
            } else {
                sendText(chatRecord);
            }
        }
    }


    /**
     * Returns an empty string when PhonelixTime cannot format the time, so callers always get a
     * non-null date.
     */
    public String getDate(long time)  {
        String dateString = "";
        try {
            dateString = PhonelixTime.getTime(this, time);
        } catch (ParseException e) {
            Log.e(TAG, "getDate error", e);
        }

        return dateString;
    }


    /**
     * When the URI cannot be opened or access is denied, a toast is shown and the method returns
     * without calling the file transfer.
     */
    private void sendFile(Uri uri, ChatRecord chatRecord) {

        InputStream inputStream;
        try {
            inputStream = PhonelixFileManager.getInputStream(this, uri);
        } catch (FileNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.file_did_not_load, Toast.LENGTH_LONG).show();
            return;
        }

        String fileName = PhonelixFileManager.getFileName(this, uri);
        long size = PhonelixFileManager.getFileSize(this, uri);

        Log.e(TAG, "fileName: " + fileName);
        Log.e(TAG, "size: " + size);

        // The open stream, name and size are handed to the file transfer together.
        sendFile(chatRecord, new SmackUploadFile(inputStream, fileName, size));
    }


    private void sendFile(ChatRecord chatRecord) {
        fileTransfer.sendFile(chatRecord.getAdress(), chatRecord);
    }


    private void sendFile(ChatRecord chatRecord, SmackUploadFile fileData) {
        fileTransfer.sendFile(chatRecord.getAdress(), chatRecord, fileData);
    }


    private void sendFileWitUrl(ChatRecord chatRecord) {
        chatManager.sendTxtMsgWithSubject(chatRecord.getAdress(), chatRecord);
    }

    private void sendText(ChatRecord chatRecord) {
        chatManager.sendTxtMsg(chatRecord.getAdress(), chatRecord);
    }
}
