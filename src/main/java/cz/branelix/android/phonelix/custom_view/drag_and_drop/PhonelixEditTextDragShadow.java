/*
 * Builds a drag shadow the same size as the source view, with the touch point at the given x and y
 * so the grab point stays under the finger. onDrawShadow paints nothing, so the shadow's canvas
 * stays empty.
 */
package cz.branelix.android.phonelix.custom_view.drag_and_drop;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

@Deprecated
public class PhonelixEditTextDragShadow extends View.DragShadowBuilder {
    final float x;
    final float y;
    private int width, height;
    private final String TAG = "PhonelixEditTextDragShadow";

    public PhonelixEditTextDragShadow(View v, float x, float y) {
        super(v);
        this.x = x;
        this.y = y;
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        width = getView().getWidth();
        height = getView().getHeight();

        shadowSize.set(width, height);
        shadowTouchPoint.set((int) x, (int) y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
    }
}
