/*
 * Hosts a two-page pager, with the filter page first and the result list second. The filter page
 * starts a fetch and registers its task here through the communicator callbacks, so back and
 * toolbar-up can cancel it. When calls arrive, the activity jumps to the list page and hands them
 * over. While results are shown, the dataRecivied flag makes back or up return to the filter page
 * instead of closing.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.adapters.PhonelixPagerAdapter;
import cz.branelix.phonelix.callhistory.Call;

import java.util.List;

public class CallStatsActivity extends PhonelixActivty implements CallStatsComunicator
{
    final private String TAG = "CallStatsActivity";

    private android.support.v4.view.ViewPager pagerView;
    private PhonelixPagerAdapter pagerViewAdapter;
    /**
     * True from the moment results are delivered until the user backs out of the list page. It
     * decides whether back leaves the screen or returns to the filter.
     */
    private boolean dataRecivied;

    /**
     * The running fetch, set by getDataStart and cleared by getDataEnd, so a back or up press
     * during loading can cancel it.
     */
    private AsyncTask<Void, Void, List<? extends Call>> task;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dataRecivied = false;

        setContentView(R.layout.activity_call_stats);

        setToolbar();
        setCallStatsToolbar();

        setPagerView();
    }



    private void setCallStatsToolbar()
    {
        // Up mirrors onBackPressed. With results shown it returns to the filter page; otherwise it
        // cancels any pending fetch, allowing interruption, and closes with the shared-element
        // exit transition.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (dataRecivied) onBackRequestAnddataRecivied();
                else
                {
                    if (task != null)
                    {
                        task.cancel(true);
                        supportFinishAfterTransition();
                    }
                    else supportFinishAfterTransition();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        if (dataRecivied) onBackRequestAnddataRecivied();
        else
        {
            if (task != null)
            {
                task.cancel(true);
                super.onBackPressed();
            }
            else super.onBackPressed();
        }
    }

    /**
     * Goes back to the filter page without animation and clears the flag, so the next back press
     * leaves the screen.
     */
    private void onBackRequestAnddataRecivied()
    {
        dataRecivied = false;
        pagerView.setCurrentItem(0, false);

    }

    private void setPagerView()
    {
        //array of fragment is in chronological order as tabs should apear
        final Fragment[] fragments = new Fragment[]{
                new FilterCallStatsFragment(),
                new ListCallStatsFragment()};

        // The fragments are created once and the adapter hands out the same instances, in the
        // order the tabs appear.
        pagerViewAdapter = new PhonelixPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position)
            {
                return fragments[position];
            }

        };

        pagerView = (android.support.v4.view.ViewPager) findViewById(R.id.container);
        pagerView.setAdapter(pagerViewAdapter);
    }



    @Override
    public void onDataLoaded(List<? extends Call> calls)
    {
        // The page switches before the calls are handed over, and any exception from the hand-over
        // is logged and reported with a toast.
        dataRecivied = true;
        pagerView.setCurrentItem(1, false);

        try
        {
            ((ListCallStatsFragment) pagerViewAdapter.getFragment(1)).setDate(calls);
        }
        catch (Exception e)
        {
            Log.e(TAG, "onDataLoaded error", e);
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void getDataStart(AsyncTask<Void, Void, List<? extends Call>> task)
    {
        this.task = task;
    }

    @Override
    public void getDataEnd()
    {
        this.task = null;
    }

    @Override
    public boolean isOnline()
    {
        return super.isOnline();
    }
}
