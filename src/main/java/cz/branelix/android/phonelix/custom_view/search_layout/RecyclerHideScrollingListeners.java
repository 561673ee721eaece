/*
 * Calls onHide or onShow once the user has scrolled more than 20 pixels in the direction that
 * would toggle the controls, and resets the count on each toggle.
 */
package cz.branelix.android.phonelix.custom_view.search_layout;

import android.support.v7.widget.RecyclerView;

/**
 * When scrolling down, hide the view.  When scrolling up, show the view.
 */
public abstract class RecyclerHideScrollingListeners extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    public boolean controlsVisible = true;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Only scrolling toward the opposite state counts. For example, while visible, dy 15 then
        // 10 sums to 25, and the next callback hides.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }


    public abstract void onHide();

    public abstract void onShow();
}
