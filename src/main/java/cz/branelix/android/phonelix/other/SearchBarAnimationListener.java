package cz.branelix.android.phonelix.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Search bar animation: the keyboard opens on the search field once the bar is shown and closes
 * when the bar starts to hide.
 */
public class SearchBarAnimationListener extends AnimatorListenerAdapter {

    private final Activity activity;
    private final EditText txtSearch;
    private final boolean show;

    public SearchBarAnimationListener(Activity activity, EditText txtSearch, boolean show) {
        this.activity = activity;
        this.txtSearch = txtSearch;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (!show) {
            txtSearch.clearFocus();
            getInputMethodManager().hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (show) {
            txtSearch.requestFocus();
            getInputMethodManager().showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
