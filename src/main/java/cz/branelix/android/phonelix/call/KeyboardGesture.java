package cz.branelix.android.phonelix.call;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cz.branelix.android.phonelix.call.activity.CallActivity;

/**
 * Vertical fling on the call screen: down hides the keypad, up shows it.
 */
public abstract class KeyboardGesture implements GestureDetector.OnGestureListener {

    private final int minDistance;

    public KeyboardGesture(CallActivity activity) {
        minDistance = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public abstract void onPushDown();

    public abstract void onPushUp();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dy) < minDistance || Math.abs(dy) < Math.abs(e2.getX() - e1.getX())) {
            return false;
        }
        if (dy > 0) {
            onPushDown();
        } else {
            onPushUp();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
}
