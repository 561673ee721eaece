/*
 * Tab pager adapter for the gallery fragments; getFragment narrows the stored fragment type to
 * PhonelixGaleryFragment<PhonelixGaleryItem> through an unchecked cast, so callers can read data
 * and selections.
 */
package cz.branelix.android.phonelix.activities.galery;

import android.support.v4.app.FragmentManager;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.other.PhonelixPagerViewTabsAdapter;

public class PhonelixGaleryPagerAdapter extends PhonelixPagerViewTabsAdapter<PhonelixGaleryFragment<? extends PhonelixGaleryItem>> {

    public PhonelixGaleryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public PhonelixGaleryFragment<PhonelixGaleryItem> getFragment(int position) {
        return (PhonelixGaleryFragment<PhonelixGaleryItem>) super.getFragment(position);
    }

}
