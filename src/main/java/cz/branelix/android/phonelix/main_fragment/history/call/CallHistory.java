package cz.branelix.android.phonelix.main_fragment.history.call;

import android.app.Activity;
import android.os.Bundle;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.history.HistoryFragmentRecycler;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryDescriptionAdapter;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;

import java.util.ArrayList;

/**
 * History page of the calls.
 */
public class CallHistory extends HistoryFragmentRecycler<LoadCallHistoryData, HistoryRecycleAdapter> {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initLoadData(null);
    }

    @Override
    public void initLoadData(Bundle savedInstanceState) {
        loadHistoryData = new LoadCallHistoryData(context, savedInstanceState) {
            @Override
            public void onGetArrayData(ArrayList<Record> data) {
                CallHistory.this.data = data;
            }
        };
    }

    @Override
    public void initAdapter() {
        adapter = new HistoryDescriptionAdapter(this, getActivity(), getString(R.string.call_history));
    }
}
