/*
 * Callback contract through which the message loader asks the chat screen for the thread id and
 * photo ids, and hands back loaded records, progress-bar state and empty-list state.
 */
package cz.branelix.android.phonelix.chat.background.load_data;

import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;

import java.util.ArrayList;

public interface LoadChatMessegesComunicator {
    String getPhotoId(ChatRecord chatRecord);

    void onOnlineDataLoad(boolean changeRecyclerView, ArrayList<Record> data);

    void setChatRecycleView(ArrayList<Record> data);

    void showProgresBar(boolean isActive);

    void noData(boolean showNoDataText);

    Integer getThreadID();
}
