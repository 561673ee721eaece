/*
 * Shared base activity: it sets up screen density, animation timing and, on Lollipop and later,
 * window transitions, and routes activity starts and finishes through slide or shared-element
 * animations. An app bar listener records whether the header is collapsed, and back handling reads
 * that state to choose between a plain finish and a shared-element return. Activities opened from
 * the two notification actions go back to MainActivity instead. It also offers a progress dialog,
 * keyboard helpers and an online check.
 */
package cz.branelix.android.phonelix.activities.root_activity;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

public class PhonelixActivty extends AppCompatActivity {

    static {
        // Lets vector drawables be loaded from resources on older versions; it runs once when the
        // class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts as EXPANDED, so without an app bar in the layout the shared-element return is used on
     * Lollipop and later.
     */
    private AppBarStateChangeListener.AppBarState appBarState = AppBarStateChangeListener.AppBarState.EXPANDED;

    public ProgressDialog progressDialog;
    protected Toolbar toolbar;
    protected int mShortAnimationDuration;

    /**
     * Display density, the factor for converting dp values to pixels.
     */
    protected float scale;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Resources resources = getResources();
        scale = resources.getDisplayMetrics().density;
        mShortAnimationDuration = resources.getInteger(android.R.integer.config_shortAnimTime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setAnimations();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    protected String getCurrentSipNumber() {
        return PhonelixLinphoneManager.getInstance().getCurrentSipNumber();
    }

    public void setProgresDialog(String message) {
        final String title = getString(R.string.waiting_please);
        setProgresDialog(title, message);
    }

    /**
     * Only builds the dialog; callers must show and dismiss progressDialog themselves. It cannot
     * be cancelled by back or by touching outside.
     */
    protected void setProgresDialog(String title, String message) {
        progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.DialogTheme));
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The shared-element path calls the Bundle overload, which this class does not override, so it
     * skips the slide animation. Older versions fall back to the plain start and get the slide.
     */
    protected void startActivity(Intent intent, View sharedView, String shareName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ActivityOptions activityOptions =
                    ActivityOptions.makeSceneTransitionAnimation(this, sharedView, shareName);
            startActivity(intent, activityOptions.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Every plain start is followed by the right-slide transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        setActivityAnimation();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        setActivityAnimation();
    }

    private void setActivityAnimation() {
        overridePendingTransition(R.animator.set_control_right_in, R.animator.set_control_right_out);
    }

    protected void startActivityForResult(Intent intent, int requestCode, View sharedView, String shareName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ActivityOptions activityOptions =
                    ActivityOptions.makeSceneTransitionAnimation(this, sharedView, shareName);
            startActivityForResult(intent, requestCode, activityOptions.toBundle());
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reads the status held in BackgroundService rather than checking the network itself.
     */
    protected boolean isOnline() {
        return BackgroundService.currentStatus == OnlineStatus.ONLINE;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setAnimations() {
        // The enter fade begins only after the shared-element move has run its full duration, then
        // takes 300 ms; the return fade takes 100 ms.
        final Transition changeTransform = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arcmotion);
        getWindow().setSharedElementEnterTransition(changeTransform);

        final Fade enterFade = new Fade();
        enterFade.setStartDelay(changeTransform.getDuration());
        enterFade.setDuration(300);
        getWindow().setEnterTransition(enterFade);

        final Fade returnFade = new Fade();
        returnFade.setDuration(100);
        getWindow().setReturnTransition(returnFade);
    }

    /**
     * Needs a view with id toolbar in the content, so call it after setContentView; the app bar is
     * optional.
     */
    protected void setToolbar() {
        setAppBarStateListener();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_view);
        toolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackArrowClick();
            }
        });
    }

    public void onBackArrowClick() {

        supportFinishAfterTransition();
    }

    /**
     * The listener only stores the latest state, which is read when finishing.
     */
    private void setAppBarStateListener() {
        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                    appBarState = state;
                }
            });
        }
    }

    /**
     * Back and the toolbar arrow both end in supportFinishAfterTransition.
     */
    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    /**
     * When the notification check has already finished the activity, nothing more happens. A
     * collapsed header, or a version before Lollipop, gets a plain finish with the left slide;
     * otherwise the shared-element return runs.
     */
    @Override
    public void supportFinishAfterTransition() {
        if (!checkNotificationStart()) {
            if (appBarState == AppBarStateChangeListener.AppBarState.COLLAPSED || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finish();
                overridePendingTransition(R.animator.set_control_left_in, R.animator.set_control_left_out);
            } else {
                super.supportFinishAfterTransition();
            }
        }
    }

    protected void startActivity(Intent intent, Pair<View, String> viewStringPair) {
        // A null pair falls back to a plain start with the slide animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && viewStringPair != null) {
            final ActivityOptions activityOptions =
                    ActivityOptions.makeSceneTransitionAnimation(this, viewStringPair.first, viewStringPair.second);
            startActivity(intent, activityOptions.toBundle());
        } else {
            startActivity(intent);
        }
    }

    protected void startActivityForResult(Intent intent, int requestCode, Pair<View, String> viewStringPair) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ActivityOptions activityOptions =
                    ActivityOptions.makeSceneTransitionAnimation(this, viewStringPair.first, viewStringPair.second);
            startActivityForResult(intent, requestCode, activityOptions.toBundle());
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns true after starting MainActivity and finishing, when the intent action is one of the
     * two notification actions. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the
     * task rather than stacking a new one.
     */
    protected boolean checkNotificationStart() {
        boolean isOpend = false;
        try {
            final String action = getIntent().getAction();
            if (action.equals("com.phonelix.android.ADD_NEW_MSG_NOTIFICATION") || action.equals("com.phonelix.android.ADD_NEW_FRIEND_REQUEST_NOTIFICATION")) {
                final Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.animator.set_control_left_in, R.animator.set_control_left_out);
                isOpend = true;
            }
        } catch (NullPointerException anEx) {
            // intent has no action
        }
        return isOpend;
    }

    protected boolean isSdkLargeEqualsThenLollopop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    protected void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard() {
        hideKeyboard(getCurrentFocus());
    }

    /**
     * A null view, as when nothing has focus, leaves the keyboard alone.
     */
    protected void hideKeyboard(View view) {
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
