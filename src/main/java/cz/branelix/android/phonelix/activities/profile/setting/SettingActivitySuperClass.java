/*
 * Base for settings screens: it opens preferences for the signed-in user at creation and calls the
 * subclass's setValues on every resume, after the views exist. Helpers enable or disable title and
 * subtitle rows. Switch changes are marked as user-made through the view's selected flag: onTouch
 * sets it on finger down, and setUserChangeChecked sets it before changing the check. Subclass
 * listeners read and clear that flag to tell user changes from ones set by code.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.PhonelixAcountService;

public abstract class SettingActivitySuperClass extends PhonelixActivty implements View
        .OnTouchListener {

    /**
     * The preferences file is named after the user's email, so each account keeps its own file; it
     * is null until onCreate runs.
     */
    protected SharedPreferences preferences;

    /**
     * Only the first result is read, so the caller must pass a non-empty array.
     */
    protected boolean isAllowed(int[] grantResults) {
        return grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(PhonelixAcountService.getUserEmail(this), MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setValues();
    }

    @CallSuper
    protected void setView() {
        setToolbar();
    }

    protected void sendErrorMsg(String msg, CompoundButton compoundButton, boolean oldStatus) {
        Toast.makeText(SettingActivitySuperClass.this, msg, Toast
                .LENGTH_LONG).show();
        compoundButton.setChecked(!oldStatus);
    }

    protected void setEnebleItem(View view, boolean enable) {
        view.setEnabled(enable);
    }

    /**
     * Recurses into nested groups before enabling the group child itself; the group passed in
     * keeps its own state.
     */
    protected void setEnebleItems(ViewGroup layoutGroup, boolean enable) {
        for (int i = 0; i < layoutGroup.getChildCount(); i++) {
            View view = layoutGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                setEnebleItems((ViewGroup) view,enable);
            }
            view.setEnabled(enable);
        }
    }

    protected void setEnebleItems(TextView title, TextView subtitle, CompoundButton compoundButton, boolean enable) {
        setEnebleItems(title, subtitle, enable);
        compoundButton.setEnabled(enable);
    }

    protected void setEnebleItems(TextView title, TextView subtitle, boolean enable) {
        title.setEnabled(enable);
        subtitle.setEnabled(enable);
    }

    // Selection marks the change as made by the user
    protected void setUserChangeChecked(CompoundButton compoundButton, boolean checked) {
        // A disabled button is neither selected nor changed.
        if (compoundButton.isEnabled()) {
            compoundButton.setSelected(true);
            compoundButton.setChecked(checked);
        }
    }

    protected abstract void setValues();


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setSelected(true);
                break;
        }
        // Returning false lets the touch go on to the view's own handling, so the switch still
        // toggles.
        return false;
    }


}
