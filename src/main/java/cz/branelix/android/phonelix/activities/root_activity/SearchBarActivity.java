/*
 * Abstract base activity that toggles a search panel over the toolbar, opened from the menu's
 * search item or by a subclass and closed by the back key or the close icon. On Lollipop and later
 * it animates with a circular reveal, and below that with an alpha fade. Subclasses must call
 * getView before setView, since setView uses the views getView looks up. searchBarShow is set
 * inside the animation listener, true when a show animation starts and false when a hide animation
 * ends, and empty hook methods let subclasses act at each of those points. Every edit in txtSearch
 * is passed to onSearchTextChanged.
 */
package cz.branelix.android.phonelix.activities.root_activity;

import android.animation.Animator;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.SearchBarAnimationListener;

public abstract class SearchBarActivity extends PhonelixActivty {
    private static final String TAG = "SearchBarActivity";

    protected AutoCompleteTextView txtSearch;
    protected RelativeLayout searchLayout;
    protected ImageView hideSearchBar;
    /**
     * True from the start of a show animation until the end of a hide animation; onBackPressed and
     * onCloseSearchBarClick read it to decide whether to hide.
     */
    protected boolean searchBarShow;
    protected ProgressBar searchingProgresView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchable_menu_without_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than search are still reported as handled, because true is returned for
        // every item.
        if (item.getItemId() == R.id.search) {
            onShowSearchBar();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, back only closes it and the activity stays.
        if (searchBarShow) {
            onHideSearchBar();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Looks up the search views; overriding subclasses must call super, as setView dereferences
     * these fields.
     */
    @CallSuper
    protected void getView() {
        txtSearch = findViewById(R.id.txtSearch);
        searchLayout = findViewById(R.id.searchLayout);
        hideSearchBar = findViewById(R.id.hideSearchLayout);
        searchingProgresView = findViewById(R.id.searchingProgresView);
    }

    /**
     * Needs getView to have run first; starts the panel hidden and forwards text edits through
     * SearchInConstatst, with setToolbar left to the superclass or a subclass override.
     */
    @CallSuper
    protected void setView() {
        setCloseSearchBar();
        setToolbar();
        hideSearchBar();
        txtSearch.addTextChangedListener(new SearchInConstatst());
    }

    private void setCloseSearchBar() {
        hideSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseSearchBarClick();
            }
        });
    }

    protected void onCloseSearchBarClick() {
        if (searchBarShow) {
            onHideSearchBar();
        }
    }

    /**
     * Centers the reveal on the start view's x and the panel's vertical middle, growing from 0 to
     * the distance between the panel's top-left corner and that center when showing, and shrinking
     * back to 0 when hiding. Example: a start view at screen x 600 with height 48 gives cx 624,
     * and a panel 56 high gives cy 28, so the radius is hypot(624, 28), about 624.6.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void animateSearchLayout(boolean searchIn) {
        int cx = getCx(getStartSearchView());
        int cy = searchLayout.getHeight() / 2;

        float initialRadius;
        if (searchIn) {
            initialRadius = 0;
        } else {
            initialRadius = (float) Math.hypot(cx, cy);
        }

        float finalRadius;
        if (searchIn) {
            finalRadius = (float) Math.hypot(cx, cy);
        } else {
            finalRadius = 0;
        }

        Animator anim = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, initialRadius, finalRadius);
        anim.addListener(initSearchBarAnimationListener(searchIn));
        anim.setDuration(mShortAnimationDuration);
        anim.start();
    }

    /**
     * Falls back to the close icon when no start view is given; the x is the view's left screen
     * edge plus half its height.
     */
    private int getCx(View startSearchView) {
        View start;
        if (startSearchView == null) {
            start = hideSearchBar;
        } else {
            start = startSearchView;
        }
        int[] location = new int[2];
        start.getLocationOnScreen(location);
        return location[0] + start.getHeight() / 2;
    }

    /**
     * Pre-Lollipop path: fades to opaque on a decelerating curve when showing and to transparent
     * on an accelerating curve when hiding; the same listener as the reveal drives visibility and
     * the flag.
     */
    private void animateAlphaSearchLayout(boolean searchIn) {
        float alpha;
        if (searchIn) {
            alpha = 1;
        } else {
            alpha = 0;
        }

        ViewPropertyAnimator animate = searchLayout.animate();
        animate.alpha(alpha).setListener(initSearchBarAnimationListener(searchIn)).setDuration(mShortAnimationDuration);

        if (searchIn) {
            animate.setInterpolator(new DecelerateInterpolator(2f));
        } else {
            animate.setInterpolator(new AccelerateInterpolator(2f));
        }

        animate.start();
    }

    /**
     * Keeps the panel laid out but invisible; when isSdkLargeEqualsThenLollopop is false the alpha
     * is also zeroed, so the first fade-in starts from transparent.
     */
    protected void hideSearchBar() {
        searchLayout.setVisibility(View.INVISIBLE);
        if (!isSdkLargeEqualsThenLollopop()) {
            searchLayout.setAlpha(0);
        }
    }

    private void onHideSearchBar() {
        // Clearing the text fires the watcher, so onSearchTextChanged receives an empty string;
        // the length check skips this when the field is already empty.
        if (txtSearch.getText().toString().length() != 0) {
            txtSearch.setText("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateSearchLayout(false);
        } else {
            animateAlphaSearchLayout(false);
        }
    }

    /**
     * Does not consult searchBarShow, so callers that must not replay the animation check the flag
     * first.
     */
    protected void onShowSearchBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateSearchLayout(true);
        } else {
            animateAlphaSearchLayout(true);
        }
    }

    /**
     * Empty hooks for subclasses: the Pre methods run when an animation starts, the other two when
     * it ends.
     */
    public void onPreSearchBarHide() {

    }

    protected void onSearchBarHiden() {

    }

    public void onPreSearchBarShow() {

    }

    protected void onSearchBarShown() {

    }

    /**
     * The captured show value picks the branch. VISIBLE is set before the show animation runs so
     * the reveal can be seen, and INVISIBLE only after the hide ends so the shrink stays visible;
     * the progress view is hidden at that point too. Each override calls super after its own work.
     */
    private SearchBarAnimationListener initSearchBarAnimationListener(boolean show) {
        return new SearchBarAnimationListener(this, txtSearch, show) {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchBarShow = true;
                    onPreSearchBarShow();
                } else {
                    onPreSearchBarHide();
                }
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    searchLayout.setVisibility(View.INVISIBLE);
                    searchingProgresView.setVisibility(View.GONE);
                    searchBarShow = false;
                    onSearchBarHiden();
                } else {
                    onSearchBarShown();
                }
                super.onAnimationEnd(animation);
            }
        };
    }

    /**
     * Returning null makes getCx center the reveal on the close icon; subclasses return the view
     * that opens the panel.
     */
    protected View getStartSearchView() {
        return null;
    }

    protected abstract void onSearchTextChanged(String text);

    /**
     * Passes the full text on after each edit; the other two callbacks are unused.
     */
    class SearchInConstatst implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            onSearchTextChanged(editable.toString());
        }
    }

}
