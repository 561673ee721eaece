/*
 * A ListView that carries a companion index scroller (ContactAlbhabet) and a search layout above
 * the list that slides away while scrolling. Drawing, scroll changes, touches, adapter changes and
 * size changes are all forwarded to the scroller. The scroller's area is cut down by the search
 * layout's height, and its top is placed at that layout's bottom edge. setListFastScroll and
 * setListFastScrollAfterDraw measure the search layout, waiting for a global layout pass if it has
 * no height yet. setOnScrollListenere installs a listener that starts hide and show animations of
 * the search layout, lets only one run at a time, and syncs visibility into the scroller when each
 * one ends.
 */
package cz.branelix.android.phonelix.custom_view.concact_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cz.branelix.android.phonelix.custom_view.search_layout.ListViewHideAnimation;
import cz.branelix.android.phonelix.custom_view.search_layout.ListViewHideScrollingListeners;

public class ContactListView extends ListView {
    /**
     * Starts true; setSearchLayoutVisible copies it into mScroller.isSearchBarVisible, and it is
     * passed to the scroller on every scroll change.
     */
    private boolean isSearchLayoutVisible = true;
    /**
     * Set true just before an animation starts and false in onAnimationEnd; while it is true,
     * onHide and onShow start nothing.
     */
    private boolean isSearchLayoutAnimaRunning;
    /**
     * Pending height stored by setFastScrollSize(int) and consumed once by the next onSizeChanged;
     * 0 means nothing is pending.
     */
    private int searchBarHeight;

    private ContactAlbhabet mScroller = null;

    /**
     * Milliseconds from the platform's config_shortAnimTime, used as the duration of both the hide
     * and the show animation.
     */
    protected int mShortAnimationDuration;

    public ContactListView(Context context) {
        super(context);
        // mScroller is still null while super(...) runs, so overrides reached from the superclass
        // constructor must check it before use.
        mScroller = new ContactAlbhabet(getContext(), this);
        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new ContactAlbhabet(getContext(), this);
        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new ContactAlbhabet(getContext(), this);
        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Keeps the list's flag and the scroller's copy in step; onAnimationEnd calls it with the
     * search layout's actual state.
     */
    public void setSearchLayoutVisible(boolean isSearchLayoutVisible) {
        this.isSearchLayoutVisible = isSearchLayoutVisible;
        mScroller.isSearchBarVisible = isSearchLayoutVisible;
    }

    public boolean isSearchLayoutVisible() {
        return isSearchLayoutVisible;
    }

    @Override
    public void draw(Canvas canvas) {
        // The scroller is drawn after super.draw, so it paints on top of the list rows.
        super.draw(canvas);

        if (mScroller != null) {
            mScroller.draw(canvas);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScroller != null) {
            mScroller.onScrollChanged(isSearchLayoutVisible);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The scroller sees each touch first; if it consumes the event, the list does no scrolling
        // or selection for it.
        if (mScroller != null && mScroller.onTouchEvent(ev)) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A touch inside the scroller's area is taken from the row views, so it reaches
        // onTouchEvent and the scroller.
        if (mScroller.contains(ev.getX(), ev.getY())) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Each new adapter is also handed to the scroller; invalideFastScroll can be called on its
        // own to refresh the scroller without replacing the adapter.
        invalideFastScroll(adapter);
    }

    public void invalideFastScroll(ListAdapter adapter) {

        if (mScroller != null) {
            mScroller.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mScroller != null) {
            // One-shot subtraction: with h=1200 and a stored searchBarHeight of 150, the scroller
            // gets 1050 and the field resets to 0, so later resizes use the full height.
            if(searchBarHeight != 0){
                h = h - searchBarHeight;
                searchBarHeight = 0;
            }
            mScroller.onSizeChanged(w, h);
        }
    }

    /**
     * Only stores the height; it takes effect at the next onSizeChanged, so it must come before
     * that layout pass. It is ignored when there is no scroller.
     */
    public void setFastScrollSize(int searchBarHeight) {
        if (mScroller != null) {
            this.searchBarHeight = searchBarHeight;
        }
    }

    /**
     * Applies the reduced size at once from the current width and height, for a list that has
     * already been laid out.
     */
    public void setFastScrollAfterDraw(int searchBarHeight) {
        if (mScroller != null) {
            mScroller.onSizeChanged(getWidth(), getHeight() - searchBarHeight);
        }
    }

    public void setFastScrollSize(int w, int h) {
        if (mScroller != null) {
            mScroller.onSizeChanged(w, h);
        }
    }

    public void setIndexbarMarginTop(int margin) {
        if (mScroller != null) {
            mScroller.setIndexbarMarginTop(margin);
        }
    }

    /**
     * A height of 0 means the search layout is not measured yet, so the values are computed on the
     * next global layout and the listener removes itself to run once. Older APIs use the older
     * removal method name. Exceptions are swallowed, which leaves the scroller settings unchanged.
     */
    public void setListFastScroll(final View searchLayout) {
        try {
            if (searchLayout.getHeight() == 0) {
                this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        setFastScrollValues(searchLayout, false);
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            ContactListView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else {
                setFastScrollValues(searchLayout, false);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Same flow as setListFastScroll, but the size is applied immediately through
     * setFastScrollAfterDraw instead of waiting for the next size change.
     */
    public void setListFastScrollAfterDraw(final LinearLayout searchLayout) {
        try {
            if (searchLayout.getHeight() == 0) {
                this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        setFastScrollValues(searchLayout, true);
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            ContactListView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else {
                setFastScrollValues(searchLayout, true);
            }
        } catch (Exception ignored) {
        }

    }

    private void setFastScrollValues(View searchLayout, boolean draw) {
        int searchLayoutHeight = searchLayout.getHeight();
        // The index bar starts at the search layout's bottom edge: with getY() 40 and height 150,
        // the margin is 190.
        setIndexbarMarginTop((int) (searchLayout.getY() + searchLayoutHeight));
        if (draw) {
            setFastScrollAfterDraw(searchLayoutHeight);
        } else {
            setFastScrollSize(searchLayoutHeight);
        }
    }

    public void setOnScrollListenere(final View searchLayout) {
        // This listener is the AnimationListener of both animations, so onAnimationEnd clears the
        // running flag and reads the final visibility.
        setOnScrollListener(new ListViewHideScrollingListeners() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isSearchLayoutAnimaRunning = false;
                setSearchLayoutVisible(isSearingShow(searchLayout));
            }

            @Override
            public void onHide() {
                // Hides only when no animation is running and the search layout is currently
                // shown.
                if (!isSearchLayoutAnimaRunning && isSearingShow(searchLayout)) {
                    final ListViewHideAnimation anim =
                            new ListViewHideAnimation(false, searchLayout, ContactListView.this, searchLayout.getHeight());
                    anim.setInterpolator(new AccelerateInterpolator(2.0f));
                    anim.setDuration(mShortAnimationDuration);
                    anim.setAnimationListener(this);
                    // Fill-after keeps the hidden end state once the animation finishes; the show
                    // animation does not set it.
                    anim.setFillEnabled(true);
                    anim.setFillAfter(true);

                    // The start is posted to the main looper, and the running flag is set only
                    // when the posted runnable executes.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSearchLayoutAnimaRunning = true;
                            searchLayout.startAnimation(anim);
                        }
                    });
                }
            }

            @Override
            public void onShow() {
                // Mirror of onHide: shows only when idle and the search layout is currently
                // hidden.
                if (!isSearchLayoutAnimaRunning && isSearignHide(searchLayout)) {
                    final ListViewHideAnimation anim =
                            new ListViewHideAnimation(true, searchLayout, ContactListView.this, searchLayout.getHeight());
                    anim.setInterpolator(new DecelerateInterpolator(2.0f));
                    anim.setDuration(mShortAnimationDuration);
                    anim.setAnimationListener(this);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSearchLayoutAnimaRunning = true;
                            searchLayout.startAnimation(anim);
                        }
                    });
                }
            }
        });
    }
}
