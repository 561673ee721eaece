/*
 * Shows the fetched calls in a vertical list, or a no-data message when the list is empty, and
 * opens a detail screen for a tapped call. The host activity pushes the calls in through setDate
 * after the filter page finishes loading.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.PhonelixCall;
import cz.branelix.phonelix.callhistory.Call;

import java.util.List;

public class ListCallStatsFragment extends Fragment
        implements ListCallStatsRecyclerViewAdapter.ListCallStatsOnItemClickListener
{
    final private String TAG = "ListCallStatsFragment";


    private Context context;
    private CallStatsComunicator callStatsComunicator;

    private RecyclerView callStatsList;
    private TextView txtNoDate;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
        // The host must implement CallStatsComunicator; otherwise this cast throws
        // ClassCastException on attach.
        callStatsComunicator = (CallStatsComunicator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_stats_list_call, container, false);

        callStatsList = (RecyclerView) view.findViewById(R.id.callStatsList);
        txtNoDate = (TextView) view.findViewById(R.id.txtNoData);

        return view;
    }

    /**
     * Toggles between the list and the no-data text, so exactly one of the two is visible after
     * each call.
     */
    private void noData(boolean yse)
    {
        callStatsList.setVisibility(yse ? View.GONE : View.VISIBLE);
        txtNoDate.setVisibility(yse ? View.VISIBLE : View.GONE);
    }

    /**
     * Each non-empty delivery builds a new adapter and layout manager, replacing the previous
     * rows.
     */
    public void setDate(List<? extends Call> calls)
    {
        if (calls.size() == 0)
        {
            noData(true);
        }
        else
        {
            noData(false);
            setRecyclerView(calls);
        }
    }


    private void setRecyclerView(
            List<? extends Call> calls)
    {
        RecyclerView.Adapter listAdapter =
                new ListCallStatsRecyclerViewAdapter(context, calls,this);

        callStatsList.setAdapter(listAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);

        callStatsList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onItemClick(Call call)
    {
        // Wraps the call in PhonelixCall so it can travel as a parcelable extra. The key "call" is
        // the one CallStatsDetailActivity reads.
        PhonelixCall callItem = new PhonelixCall(call);
        Intent intent = new Intent(context, CallStatsDetailActivity.class);
        intent.putExtra("call",callItem);
        // Started from the attached activity's context, so no new-task flag is needed.
        context.startActivity(intent);
    }
}
