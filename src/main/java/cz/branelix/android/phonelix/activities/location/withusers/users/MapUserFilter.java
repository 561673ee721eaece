/*
 * Slides a filter panel in and out from below its laid-out place. setContactFilter must run once
 * the panel's view exists: after the first layout pass it shifts the panel down by its own height.
 * showContactFilter then animates the vertical translation to zero to show the panel, or back out
 * to that height to hide it.
 */
package cz.branelix.android.phonelix.activities.location.withusers.users;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import cz.branelix.android.phonelix.contacts.superclass.ContactsFilter;

public class MapUserFilter extends ContactsFilter {

    public MapUserFilter(Activity parentActivity, View rootView) {
        super(parentActivity, rootView);
    }

    @Override
    public void setContactFilter() {
        isFilteretLayoutShowed = false;
        // The height is only known after layout, so the shift waits for a global layout callback
        // and removes the listener at once; if it stayed attached, each later layout pass would
        // push the panel down again.
        fileretRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fileretRelativeLayout.setY(fileretRelativeLayout.getY() + fileretRelativeLayout.getHeight());
                // Before API 16 only the older removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    fileretRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    fileretRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void showContactFilter(boolean b) {
        if (b) {
            fileretRelativeLayout
                    .animate()
                    .translationY(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new FilteredAnimationListener())
                    .setInterpolator(new LinearInterpolator())
                    .start();
        } else {
            fileretRelativeLayout
                    .animate()
                    .translationY(fileretRelativeLayout.getHeight())
                    .setDuration(mShortAnimationDuration)
                    .setListener(new FilteredAnimationListener())
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }

    }
}
