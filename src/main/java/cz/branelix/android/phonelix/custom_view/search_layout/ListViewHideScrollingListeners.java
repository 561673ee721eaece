package cz.branelix.android.phonelix.custom_view.search_layout;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;

/**
 * When scrolling down, hide the view.  When scrolling up, show the view.
 */
public abstract class ListViewHideScrollingListeners implements Animation.AnimationListener, AbsListView.OnScrollListener {

    private int mLastFirstVisibleItem;
    /**
     * Static, so one flag affects every instance; while set, only reaching item 0 shows the view.
     */
    public static boolean fastScroll;

    public ListViewHideScrollingListeners() {
        Log.e("HiddingScroling", "inic");
    }

    //Called when the scroll state changes.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    //Callback method to be invoked when the list or grid has been scrolled.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the top shows the view even during fast scrolling.
        if (firstVisibleItem == 0) {
            //  Check if we have reached the top of the list
            onShow();
        }
        //Ignore direction changes while fast scrolling
        if (!fastScroll && mLastFirstVisibleItem < firstVisibleItem) {
            //Check if scrolling down
            onHide();
        }
        if (!fastScroll && mLastFirstVisibleItem > firstVisibleItem) {
            //Check if we are scrolling up
            onShow();
        }
        // Starts at 0, so the first callback never counts as a scroll up.
        mLastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Check whether the search layout is nearly shown and if so snap it to the fully shown position
     *
     * @return true if search layout is shown
     */
    public static boolean isSearingShow(View searchLayout) {
       boolean returned = false;
        // Within 10 px of fully shown snaps to 0; e.g. Y = -7 becomes 0.
        if (searchLayout.getY() >= -10) {
            searchLayout.setY(0);
            returned =  true;
        }
        return returned;
    }

    /**
     * Check whether the search layout is nearly hidden and if so snap it to the fully hidden position
     *
     * @return true if search layout is hidden
     */
    public static boolean isSearignHide(View searchLayout) {
        boolean returned = false;
        // Within 10 px of fully hidden snaps there; e.g. height 120, Y = -112 becomes -120.
        if (searchLayout.getY() <= -searchLayout.getHeight() + 10) {
            searchLayout.setY(-searchLayout.getHeight());
            returned =  true;
        }
            return returned;
    }

    public abstract void onHide();

    public abstract void onShow();
}
