package cz.branelix.android.phonelix.main_fragment.history.last;

import android.app.Activity;
import android.os.Bundle;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.main_fragment.history.HistoryFragmentRecycler;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryDescriptionAdapter;
import cz.branelix.android.phonelix.main_fragment.history.recycler_adapter.HistoryRecycleAdapter;

import java.util.ArrayList;

/**
 * History page of the last activity: calls and messages together.
 */
public class HistoryOfLastActivity extends HistoryFragmentRecycler<LoadLastActivityData, HistoryRecycleAdapter> {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initLoadData(null);
    }

    @Override
    public void initLoadData(Bundle savedInstanceState) {
        loadHistoryData = new LoadLastActivityData(context, savedInstanceState) {
            @Override
            public void onGetArrayData(ArrayList<Record> data) {
                HistoryOfLastActivity.this.data = data;
            }
        };
    }

    @Override
    public void initAdapter() {
        adapter = new HistoryDescriptionAdapter(this, getActivity(), getString(R.string.last_activity));
    }
}
