/*
 * Extends the tabbed fragment pager so that each ContactNumberFragment it instantiates receives
 * the progress flag from isShowWithPrograssBar. When the superclass throws IllegalStateException,
 * fragment lookups log a warning and return null.
 */
package cz.branelix.android.phonelix.activities.contact;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPagerViewTabsAdapter;

/**
 * This pager adapter have identification of tag fragments.
 */
public abstract class PhonelixContactDetalPagerAdapter extends PhonelixPagerViewTabsAdapter<Fragment> {

    private final String TAG = "PhonelixContactDetalPagerAdapter";

    public PhonelixContactDetalPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object createdObject = super.instantiateItem(container, position);

        if (createdObject instanceof ContactNumberFragment) {
            // number activity/fragment
            ContactNumberFragment fragment = (ContactNumberFragment) createdObject;
            // A null flag from the subclass makes the fragment hide both its spinner and its list.
            fragment.showWithProgresBar = isShowWithPrograssBar();
        }
        return createdObject;
    }

    public abstract Boolean isShowWithPrograssBar();

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        try {
            // Callers must handle null, which is returned when the superclass throws
            // IllegalStateException.
            fragment = super.getFragment(position);
        } catch (IllegalStateException e) {
            Log.w(TAG, "getFragment error", e);
        }
        return fragment;
    }


}
