package cz.branelix.android.phonelix.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Slider of an incoming call: the handle starts in the middle and is dragged onto the accept or the
 * decline image, which are laid out beside this view in the same parent.
 */
public class CallAccept extends View {

    public enum ViewType {ACCEPT_CALL, DECIDE_CALL}

    public interface OnTouchSelectListener {
        void onAcceptSelected();

        void onDecideselected();
    }

    private final Map<ViewType, ImageView> views = new EnumMap<>(ViewType.class);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchSelectListener listener;
    private float handleX = -1;
    private boolean selected;

    public CallAccept(Context context) {
        this(context, null);
    }

    public CallAccept(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.LTGRAY);
    }

    public void addView(ViewType type, ImageView view) {
        views.put(type, view);
    }

    public void setOnTouchSelectListener(OnTouchSelectListener listener) {
        this.listener = listener;
    }

    public void resetPosition() {
        handleX = -1;
        selected = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = handleX < 0 ? getWidth() / 2f : handleX;
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selected) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleX = Math.max(0, Math.min(getWidth(), event.getX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                ViewType type = typeUnder(getLeft() + event.getX());
                if (type == null) {
                    resetPosition();
                } else {
                    selected = true;
                    if (listener != null) {
                        if (type == ViewType.ACCEPT_CALL) {
                            listener.onAcceptSelected();
                        } else {
                            listener.onDecideselected();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetPosition();
                return true;
        }
        return false;
    }

    private ViewType typeUnder(float parentX) {
        for (Map.Entry<ViewType, ImageView> entry : views.entrySet()) {
            if (parentX >= entry.getValue().getLeft() && parentX <= entry.getValue().getRight()) {
                return entry.getKey();
            }
        }
        return null;
    }
}
