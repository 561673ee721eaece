/*
 * Callbacks a chat list adapter uses to reach its host: reading the record list and the SMS flag,
 * and forwarding item actions such as delete, resend, map, file download, call information and
 * image clicks.
 */
package cz.branelix.android.phonelix.chat;

import android.view.View;

import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;

import java.util.ArrayList;

public interface ChatRecycleAdapterListener {

    boolean isSMSChat();

    ArrayList<Record> getData();

    void deleteItem(Record record, int position);

    void onMapClick(ChatRecord chatRecord);

    void repeatSend(int position);

    void onDownloandFile(int position);

    void resendItem(ChatRecord chatRecord);

    void onLongItemClick(int position);

    void onCallInformationClick(int position);

    void refreshSlideShowAdapter();

    void onImageClick(View v, int position);
}
