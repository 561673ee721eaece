/*
 * Events a history list adapter reports to its host. Item events carry the whole record list and a
 * position; onLoadingRequest takes no arguments.
 */
package cz.branelix.android.phonelix.main_fragment.history.recycler_adapter;

import cz.branelix.android.phonelix.items.record.Record;

import java.util.ArrayList;

public interface HistoryAdapterCallback {
    void onItemClick(ArrayList<Record> data, int position);

    void onLongItemClick(ArrayList<Record> data, int position);

    void startChatOrCall(ArrayList<Record> data, int position);

    void onLoadingRequest();

    void setItemAsRead(ArrayList<Record> data, int position);
}
