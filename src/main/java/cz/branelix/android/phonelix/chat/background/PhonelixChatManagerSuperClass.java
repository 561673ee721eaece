/*
 * Keeps a static queue of outgoing chat records shared by all instances and ties it to the message
 * database and an optional listener. Records enter with addToQueue and leave through updateItem,
 * deleteItem or removeFromQueue, each of which keeps the queue and the new-item map in step.
 * Lookups by message id scan the queue and match through containsID. An id that is not queued is a
 * silent no-op for updates but throws in getChatRecord. createMsg turns a record into a Smack
 * message.
 */
package cz.branelix.android.phonelix.chat.background;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.example.smack.files.ChatFileParams;
import com.example.smack.files.ChatType;

import cz.branelix.android.phonelix.chat.background.files.PhonelixUploadService;
import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.xevent.MessageEventManager;

public class PhonelixChatManagerSuperClass extends PhonelixChatRecordCreator {

    private static final String TAG = "PhonelixChatManagerSuperClass";
    /**
     * Null when built with the context-only constructor; every listener notification is then
     * skipped.
     */
    protected final PhonelixChatListener phonelixChatListener;
    private static ArrayList<ChatRecord> msgInQueue = new ArrayList<>();
    /**
     * Marks for each queued record whether it was queued as a new item; keyed by the record
     * object, so entries are added and removed together with the queue.
     */
    protected static HashMap<ChatRecord, Boolean> isNewItemHasMap = new HashMap<>();

    public PhonelixChatManagerSuperClass(Context context) {
        super(context);
        this.phonelixChatListener = null;
    }

    public PhonelixChatManagerSuperClass(Context context, PhonelixChatListener phonelixChatListener) {
        super(context);
        this.phonelixChatListener = phonelixChatListener;
    }


    /**
     * The sync id is set before the insert, so the record already has it when putData receives it;
     * the returned database id then becomes the record's id.
     */
    public void setId(ChatRecord chatRecord) {
        chatRecord.setMsgSynchId();
        chatRecord.setId(messageDatabase.putData(chatRecord));
    }

    /**
     * Stores the upload's download URL on the queued record; nothing happens if the id is no
     * longer queued.
     */
    public void onUploadStart(int msgId, ChatFileParams chatFileParams) {
        int chatRecordPositionInQueue = getChatRecordPositionInQueue(msgId);
        String downloadUrl = chatFileParams.getDownloadUrl();
        if (chatRecordPositionInQueue != -1) {
            msgInQueue.get(chatRecordPositionInQueue).setURLpath(downloadUrl);
        }
    }

    /**
     * Status is set on the queued record and the listener is told before the record leaves the
     * queue and the map; the database is left to updateDb.
     */
    public void updateItem(int msgId, PhonelixMessageStatus phonelixMessageStatus) {
        int positionInQueue = getChatRecordPositionInQueue(msgId);
        if (positionInQueue != -1) {
            ChatRecord chatRecord = msgInQueue.get(positionInQueue);
            chatRecord.setMessageStatus(phonelixMessageStatus);
            updateListViewMsgStatus(msgId, phonelixMessageStatus);
            msgInQueue.remove(positionInQueue);
            isNewItemHasMap.remove(chatRecord);
        }
    }

    public void unblockCheckNewData() {
        if (phonelixChatListener != null) {
            phonelixChatListener.unblockCheckNewData();
        }
    }

    private void updateListView(ChatRecord chatRecord) {
        if (phonelixChatListener != null) {
            phonelixChatListener.updateListView(chatRecord.getId(), chatRecord);
        }
    }

    private void updateListViewMsgStatus(int msgId, PhonelixMessageStatus phonelixMessageStatus) {
        if (phonelixChatListener != null) {
            phonelixChatListener.updateListViewMsgStatus(msgId, phonelixMessageStatus);
        }
    }

    @WorkerThread
    public void updateUriParamsId(String uriId, String newId) {
        messageDatabase.updateUriParamsId(uriId, newId);
    }

    @WorkerThread
    public void updateDb(int msgId, PhonelixMessageStatus phonelixMessageStatus) {
        messageDatabase.update(String.valueOf(msgId), phonelixMessageStatus);
    }

    @WorkerThread
    public void updateDb(ChatFileParams chatFileParams) {
        // Only FILE uploads get URL parameters, keyed by download URL and holding the file size;
        // other chat types write nothing.
        if (chatFileParams.getChatType() == ChatType.FILE) {
            String downloadUrl = chatFileParams.getDownloadUrl();
            messageDatabase.putToUrlParams(downloadUrl, new ChatRecordUriParams(chatFileParams.getFileSize()));
        }
    }

    @WorkerThread
    public void deleteItem(int id) {
        // The database row is removed even when the record is not queued; only a queued record is
        // also dropped from the listener's list and the queue.
        messageDatabase.deleteItem(id);
        int chatRecordPositionInQueue = getChatRecordPositionInQueue(id);
        if (chatRecordPositionInQueue == -1) {
            return;
        }
        ChatRecord chatRecord = msgInQueue.get(chatRecordPositionInQueue);
        //update List View
        if (phonelixChatListener != null) {
            phonelixChatListener.deleteItem(chatRecord);
        }
        //update Sending Queue
        removeFromQueue(chatRecord);

    }

    public void removeFromQueue(ChatRecord chatRecord) {
        msgInQueue.remove(chatRecord);
        isNewItemHasMap.remove(chatRecord);
    }

    public void addToQueue(ChatRecord chatRecord, boolean isNewItem) {
        msgInQueue.add(chatRecord);
        isNewItemHasMap.put(chatRecord, isNewItem);
    }

    /**
     * Linear scan returning the first match, or -1 when none; with three queued records where only
     * the third contains id 7, it returns 2.
     */
    private static int getChatRecordPositionInQueue(int id) {
        for (int i = 0; i < msgInQueue.size(); i++) {
            ChatRecord chatRecord = msgInQueue.get(i);
            if (chatRecord.containsID(id)) {
                return i;
            }
        }
        return -1;
    }

    private int getChatRecordPositionInData(int id) {
        if (phonelixChatListener != null) {
            ArrayList<Record> data = phonelixChatListener.getData();
            for (int i = 0; i < data.size(); i++) {
                Record currentRecord = data.get(i);
                if (currentRecord.containsID(id)) {
                    return i;
                }
            }
            Log.w(TAG, "getChatRecordPositionInData id: " + id + " not found");
        }
        return -1;
    }


    public ChatRecord getChatRecord(int id) {
        for (int i = 0; i < msgInQueue.size(); i++) {
            ChatRecord chatRecord = msgInQueue.get(i);
            if (chatRecord.containsID(id)) {
                return chatRecord;
            }
        }
        throw new IllegalArgumentException("Fot id: " + id + " doent exist record in Queue");
    }

    protected Message createMsg(ChatRecord chatRecord, @Nullable String downloadUri) {
        String stanzaID = chatRecord.getMsgSynchId();
        // A record without a sync id cannot become a message, since that id becomes the stanza id.
        if (stanzaID == null) {
            throw new NullPointerException("Stanza is null and this is not posible");
        }
        String msgBody = chatRecord.getBody();
        // With a download URI the body is passed through PhonelixUploadService.setText, and the
        // URI goes in the subject.
        if (downloadUri != null) {
            msgBody = PhonelixUploadService.setText(msgBody);
        }

        Message msg = new Message();

        // Requests only the offline event notification; delivered, displayed and composing are not
        // requested.
        MessageEventManager.addNotificationsRequests(msg, true, false, false, false);

        msg.setBody(msgBody);
        msg.setStanzaId(stanzaID);

        if (downloadUri != null) {
            msg.setSubject(downloadUri);
        }
        return msg;
    }
}
