/*
 * Supplies the main screen's pages to a fragment pager. getCount reports four pages, and getItem
 * builds a new HistoryMainView, ContactsMainView, PhoneNumber or Profile fragment for positions 0
 * to 3.
 */
package cz.branelix.android.phonelix;

import android.support.v4.app.FragmentManager;

import cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainView;
import cz.branelix.android.phonelix.main_fragment.dial.PhoneNumber;
import cz.branelix.android.phonelix.main_fragment.history.HistoryMainView;
import cz.branelix.android.phonelix.main_fragment.profile.Profile;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.other.adapters.PhonelixPagerAdapter;

public class MainActivtyPagerViewAdapter extends PhonelixPagerAdapter<PhonelixFragment> {

    public MainActivtyPagerViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem; a larger count would make getItem return null
        // for the extra positions.
        return 4;
    }

    @Override
    public PhonelixFragment getItem(int position) {
        // Each call creates a fresh fragment; a position outside 0 to 3 leaves this null and
        // returns it.
        PhonelixFragment phonelixFragment = null;
        switch (position) {
            case 0:
                phonelixFragment = new HistoryMainView();
                break;
            case 1:
                phonelixFragment = new ContactsMainView();
                break;
            case 2:
                phonelixFragment = new PhoneNumber();
                break;
            case 3:
                phonelixFragment = new Profile();
                break;
        }
        return phonelixFragment;
    }
}
