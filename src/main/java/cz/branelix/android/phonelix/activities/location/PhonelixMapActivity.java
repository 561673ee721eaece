/*
 * Base for map screens that react to two results by calling showCurrentLocationRequest, which each
 * subclass implements. It calls it when permission request 1006 comes back granted, as judged by
 * PhonelixPermision.isAllowe, and when the activity started with request code 5646 returns
 * RESULT_OK. Other codes, a cancel or a denial do nothing beyond the superclass handling.
 */
package cz.branelix.android.phonelix.activities.location;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import cz.branelix.android.phonelix.activities.root_activity.SearchBarActivity;
import cz.branelix.android.phonelix.other.PhonelixPermision;

/**
 * Abstract map activity
 */

public abstract class PhonelixMapActivity extends SearchBarActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1006: {
                if (PhonelixPermision.isAllowe(grantResults)) {
                    showCurrentLocationRequest();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5646: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        showCurrentLocationRequest();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // nothing to do
                        break;
                    }
                }
            }
            break;
        }
    }
    /**
     * Runs on the main thread from both result callbacks above, after the superclass has handled
     * the result.
     */
    protected abstract void showCurrentLocationRequest();
}
