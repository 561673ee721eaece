package cz.branelix.android.phonelix.other;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.branelix.android.phonelix.other.adapters.PhonelixPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over fragments added with their tab titles.
 */
public class PhonelixPagerViewTabsAdapter<T extends Fragment> extends PhonelixPagerAdapter<T> {

    private final ArrayList<T> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public PhonelixPagerViewTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(T fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
