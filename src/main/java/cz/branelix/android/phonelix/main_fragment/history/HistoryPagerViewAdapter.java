/*
 * Creates the three history pages in a fixed order: last activity, calls, then messages. It gives
 * each page the host's communicator whenever the pager instantiates it, and lists all three pages
 * for hosts that forward events to every page.
 */
package cz.branelix.android.phonelix.main_fragment.history;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.main_fragment.history.call.CallHistory;
import cz.branelix.android.phonelix.main_fragment.history.last.HistoryOfLastActivity;
import cz.branelix.android.phonelix.main_fragment.history.messeges.MessegesHistory;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.adapters.PhonelixPagerAdapter;

import java.util.ArrayList;

public class HistoryPagerViewAdapter extends PhonelixPagerAdapter<HistoryFragment> {

    private final String TAG = "HistoryPagerViewAdapter";
    /**
     * Host callback handed to each page so pages can report shown items.
     */
    private final HistoryMainViewComunicator comunicator;

    public HistoryPagerViewAdapter(FragmentManager fm, HistoryMainViewComunicator comunicator) {
        super(fm);
        this.comunicator = comunicator;
    }


    @Override
    public HistoryFragment getItem(int position) {
        Log.d(TAG, "getItem: " + position);
        HistoryFragment fragment;
        switch (position) {
            case 0:
                fragment = new HistoryOfLastActivity();
                break;
            case 1:
                fragment = new CallHistory();
                break;
            case 2:
                fragment = new MessegesHistory();
                break;
            default:
                // Only positions 0 to 2 exist, matching getCount; any other position throws.
                throw new UnsupportedOperationException("Position: " + position + " can bee load");
        }
        return fragment;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The communicator is set on each instantiation, not in getItem, so a page the pager
        // instantiates without calling getItem also receives it.
        HistoryFragment fragment = (HistoryFragment) super.instantiateItem(container, position);
        fragment.setHistoryMainComunicator(comunicator);
        return fragment;
    }

    public ArrayList<HistoryFragment> getAllFragments() {
        ArrayList<HistoryFragment> fragments = new ArrayList<>();

        // Collects the pages at positions 0 to 2, in pager order.
        for (int i = 0; i < getCount(); i++) {
            fragments.add(getFragment(i));
        }


        return fragments;
    }


    @Override
    public int getCount() {
        return 3;
    }
}
