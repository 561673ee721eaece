/*
 * Fragment that shows chat history in a recycler list. It builds a message loader on attach, and
 * again with saved state when initLoadData runs. Each loader is an anonymous subclass that writes
 * the loaded list into the fragment's data field. The adapter puts a chat-history header row above
 * the records.
 */
package cz.branelix.android.phonelix.main_fragment.history.messeges;

import android.app.Activity;
import android.os.Bundle;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.history.HistoryFragmentRecycler;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryDescriptionAdapter;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;

import java.util.ArrayList;

public class MessegesHistory extends HistoryFragmentRecycler<LoadMessegesHistoryData, HistoryRecycleAdapter> {
    private static final String TAG = "MessegesHistory";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built without saved state; a later initLoadData call replaces this loader.
        loadHistoryData = new LoadMessegesHistoryData(context) {
            @Override
            public void onGetArrayData(ArrayList<Record> data) {
                MessegesHistory.this.data = data;
            }
        };
    }

    @Override
    public void initLoadData(Bundle savedInstanceState) {
        loadHistoryData = new LoadMessegesHistoryData(context, savedInstanceState) {
            @Override
            public void onGetArrayData(ArrayList<Record> data) {
                MessegesHistory.this.data = data;
            }
        };
    }

    @Override
    public void initAdapter() {
        // The header text comes from the chat_history string resource.
        adapter = new HistoryDescriptionAdapter(this, getActivity(), getString(R.string.chat_history));
    }
}
