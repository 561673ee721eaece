/*
 * Calls showItems with false when the selected page is in the adapter's error list and with true
 * otherwise, and resets the zoom of the page just left. It registers itself as the adapter's
 * listener, so every load report re-runs the check for the last selected page.
 */
package cz.branelix.android.phonelix.custom_view.slideshow;

import android.support.v4.view.ViewPager;

import cz.branelix.android.phonelix.other.Log;

public abstract class SlideShowPagerChangeListener implements ViewPager.OnPageChangeListener, SlideShowPagerAdapter.SlideShowApdaterListener {

    private static final String TAG = "SlideShowPagerChangeListener";

    private final SlideShowPagerAdapter slideShowPagerAdapter;
    int lastPosition = -1;

    public SlideShowPagerChangeListener(SlideShowPagerAdapter slideShowPagerAdapter) {
        slideShowPagerAdapter.setListener(this);
        this.slideShowPagerAdapter = slideShowPagerAdapter;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        checkError(position);
        // A value of -1 means no page has been selected yet, so there is nothing to reset.
        if (lastPosition != -1) {
            try {
                slideShowPagerAdapter.getFragment(lastPosition).resetView();
            }catch (IllegalStateException e){
                Log.d(TAG, "onPageSelected error", e);
            }
        }
        lastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onForActionChange() {
        // Before any page is selected, position 0 is taken as the visible page.
        checkError(lastPosition < 0 ? 0 : lastPosition);
    }

    private void checkError(int position) {
            showItems(!slideShowPagerAdapter.getErrorLoadFragments().contains(position));
    }

    public abstract void showItems(boolean show);
}
