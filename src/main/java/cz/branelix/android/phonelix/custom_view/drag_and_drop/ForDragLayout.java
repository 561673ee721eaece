/*
 * A RelativeLayout whose first child is the dragged view of type T. It records the coordinates of
 * the latest touch event passing through it, so callers can read where the finger is. scale holds
 * the display density, which subclasses use to convert pixel sizes.
 */
package cz.branelix.android.phonelix.custom_view.drag_and_drop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ForDragLayout<T extends View> extends RelativeLayout {
    float MAX_SCALE_TEXT_SIZE_IN_DP = 64;
    float MIN_SCALE_TEXT_SIZE_IN_DP = 12;
    protected float scale;

    private float x = 0;
    private float y = 0;

    public ForDragLayout(Context context) {
        super(context);
        init(context);
    }

    public T getView() {
        // Unchecked cast of child 0; returns null when there is no child.
        return (T) getChildAt(0);
    }

    public float getTouchedX() {
        return x;
    }

    public float getTouchedY() {
        return y;
    }

    private void init(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before dispatch for every event, including moves, in this layout's own
        // coordinates.
        x = event.getX();
        y = event.getY();
        return super.dispatchTouchEvent(event);
    }
}
