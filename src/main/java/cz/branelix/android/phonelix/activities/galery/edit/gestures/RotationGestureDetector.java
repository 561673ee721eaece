package cz.branelix.android.phonelix.activities.galery.edit.gestures;

import android.view.MotionEvent;

/**
 * Two-finger rotation. The angle (degrees, counter-clockwise positive) and the move of the
 * fingers' midpoint are reported from where the second finger went down.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void onRotation(float angle, float dx, float dy);

        void onRotaionStart();
    }

    private final OnRotationGestureListener listener;
    private boolean rotating;
    private double startAngle;
    private float startX, startY;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = angle(event);
                    startX = midX(event);
                    startY = midY(event);
                    rotating = true;
                    listener.onRotaionStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    listener.onRotation((float) (startAngle - angle(event)), midX(event) - startX, midY(event) - startY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    private static double angle(MotionEvent e) {
        return Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private static float midX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2;
    }

    private static float midY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2;
    }
}
