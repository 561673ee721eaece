/*
 * Callbacks from the chat background layer to a chat screen. The screen returns an email and its
 * record list. It receives file upload start, progress and errors, plus typing, cancelled,
 * delivered, displayed and offline notices keyed by sender and stanza id. It also receives
 * incoming messages and list changes that add, move, delete or update records by message id.
 */
package cz.branelix.android.phonelix.chat.background;

import com.example.smack.files.ChatFileParams;

import cz.branelix.android.phonelix.items.PhonelixMessageStatus;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;

import java.util.ArrayList;

public interface PhonelixChatListener {

    String getListenerEmail();
    ArrayList<Record> getData();

    void onFileSend(ChatFileParams chatFileParams);

    void onFileSendProgress(int id, long currentBytes, long uploadBytes);

    void onFileSendError(int id);

    void composingNotification(String from, String stanzaID);

    void cancelledNotification(String from, String stanzaID);

    void deliveredNotification(String from, String stanzaID);

    void displayedNotification(String from, String stanzaID);

    void unblockCheckNewData();

    void messageReceived(ChatRecord chatRecord);

    void blockCheckNewData();

    void addNewItem(ChatRecord chatRecord);

    void moveWithItem(Record chatRecord);

    void addToRecyclerView(ChatRecord chatRecord);

    void deleteItem(ChatRecord chatRecord);

    void updateListView(int id, ChatRecord chatRecord);

    void updateListViewMsgStatus(int id, PhonelixMessageStatus msgStatus);

    void updateListViewMsgTime(int id, long time);

    void offlineNotification(String from, String stanzaID);
}
