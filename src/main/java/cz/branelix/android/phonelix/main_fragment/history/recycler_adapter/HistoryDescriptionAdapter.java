/*
 * Adapter that adds a single description header row at position 0 above the history records and
 * shifts every record down by one. The item count, view type, holder position and bind position
 * are all offset together, so record indexes stay zero-based for the parent adapter. For example,
 * 3 records give 4 rows, and row 2 binds record 1.
 */
package cz.branelix.android.phonelix.main_fragment.history.recycler_adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

import java.util.List;

public class HistoryDescriptionAdapter extends HistoryRecycleAdapter {
    private final String TAG = "HistoryDescriptionAdapter";
    /**
     * Returned only for the header row at position 0.
     */
    private final int SHOW_DESCRIPTION_VIEW_TYPE = -5;
    private final String description;


    public HistoryDescriptionAdapter(Fragment fragment, Activity activity, String description) {
        super(fragment, activity);
        this.description = description;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return SHOW_DESCRIPTION_VIEW_TYPE;
        else
            return super.getItemViewType(position);
    }

    @Override
    protected int getAdapterPosition(RecyclerView.ViewHolder holder) {
        // Turns a row position into a record index, so the header maps to -1 and the first record
        // to 0.
        return super.getAdapterPosition(holder) - 1;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == SHOW_DESCRIPTION_VIEW_TYPE) {
            View v = LayoutInflater.from(activity).inflate(R.layout.list_view_history_description, parent, false);
            holder = new DescriptionViewHolder(v);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The parent bind runs for the header too, with position -1; the header holder then gets
        // the description text.
        super.onBindViewHolder(holder, position - 1, payloads);
        if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).txtDescription.setText(description);
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDescription;

        public DescriptionViewHolder(View v) {
            super(v);
            txtDescription = (TextView) v.findViewById(R.id.txtDescription);
        }
    }
}
