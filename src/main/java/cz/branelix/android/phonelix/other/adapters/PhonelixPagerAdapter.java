/*
 * Base pager adapter that remembers each fragment's tag by page position, so callers can fetch the
 * live fragment for a position or the position of a fragment. instantiateItem fills the
 * position-to-tag map and destroyItem clears the entry. Lookups therefore succeed only for pages
 * that are currently instantiated.
 */
package cz.branelix.android.phonelix.other.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.other.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class PhonelixPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final String TAG = this.getClass().getName();

    private FragmentManager mFragmentManager;
    private Map<Integer, String> mFragmentTags;
    public PhonelixPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
        mFragmentTags = new HashMap<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already in the manager or a new one from getItem;
        // its tag is recorded after that call because getFragment later finds it with
        // findFragmentByTag.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The map entry is dropped before the transaction, so it is gone even if removal fails.
        // The superclass is not called; the fragment is removed in its own committed transaction,
        // and a NullPointerException, such as from a fragment with no manager, is only logged.
        mFragmentTags.remove(position);
        try {
            FragmentTransaction fragmentTransaction = ((Fragment)object).getFragmentManager().beginTransaction();
            Fragment fragment = (Fragment) object;
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        } catch (NullPointerException ex) {
            Log.w(TAG, "destroyItem error", ex);
        }
    }

    public int getPosition(T fragment) {
        return getPosition(fragment.getTag());
    }

    public int getPosition(String tag) {
        // Linear scan over recorded positions; a tag that is not in the map throws
        // IllegalStateException rather than returning a sentinel.
        for (Integer postion : mFragmentTags.keySet()) {
            String t = mFragmentTags.get(postion);
            if (t.equals(tag)) {
                return postion;
            }
        }
        throw new IllegalStateException("Fragment with tag: " + tag + " is not init");
    }

    @SuppressWarnings("unchecked")
    public T getFragment(int postion) {
        String tag = mFragmentTags.get(postion);
        if (tag == null) {
            throw new IllegalStateException("Fragment on position: " + postion + " is not init");
        }
        return (T) mFragmentManager.findFragmentByTag(tag);
    }
}
