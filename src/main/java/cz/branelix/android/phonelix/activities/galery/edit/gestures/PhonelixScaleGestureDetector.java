package cz.branelix.android.phonelix.activities.galery.edit.gestures;

import android.content.Context;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch listener that scales whichever view getCurrentView returns at that moment.
 */
public abstract class PhonelixScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    protected final Context context;

    public PhonelixScaleGestureDetector(Context context) {
        this.context = context;
    }

    public abstract View getCurrentView();

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        View view = getCurrentView();
        if (view == null) {
            return false;
        }
        float scale = view.getScaleX() * detector.getScaleFactor();
        view.setScaleX(scale);
        view.setScaleY(scale);
        return true;
    }
}
