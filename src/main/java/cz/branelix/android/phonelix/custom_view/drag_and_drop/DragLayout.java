package cz.branelix.android.phonelix.custom_view.drag_and_drop;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Starts dragging one of its descendants with a shadow drawn at the view's scale, grabbed at the
 * touched point, and remembers which view is being dragged.
 */
public class DragLayout extends FrameLayout {

    private View dragView;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getDragView() {
        return dragView;
    }

    public boolean startDragChild(final View child, final float touchX, final float touchY, ClipData data, Object localState, int flags) {
        dragView = child;
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(child) {
            @Override
            public void onProvideShadowMetrics(Point size, Point touch) {
                size.set(Math.max(1, (int) (child.getWidth() * child.getScaleX())), Math.max(1, (int) (child.getHeight() * child.getScaleY())));
                touch.set((int) (touchX * child.getScaleX()), (int) (touchY * child.getScaleY()));
            }

            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.scale(child.getScaleX(), child.getScaleY());
                child.draw(canvas);
            }
        };
        return child.startDrag(data, shadow, localState, flags);
    }
}
