package cz.branelix.android.phonelix.custom_view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent layer for drawing lines with the finger in DRAW mode. Each stroke keeps the colour
 * and width set when it started; undo removes the last one. In NONE mode touches pass through.
 */
public class CanvasView extends View {

    public enum Mode {NONE, DRAW}

    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    private Mode mode = Mode.NONE;
    private int strokeColor = Color.RED;
    private float strokeWidth;
    private CanvasViewOnTouchListener listener;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnTouchListener(CanvasViewOnTouchListener listener) {
        this.listener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPaintStrokeColor(int color) {
        strokeColor = color;
    }

    public void setPaintStrokeWidth(float width) {
        strokeWidth = width;
    }

    public boolean canUndo() {
        return !paths.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != Mode.DRAW) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(strokeColor);
                paint.setStrokeWidth(strokeWidth);
                Path path = new Path();
                path.moveTo(x, y);
                path.lineTo(x, y);
                paths.add(path);
                paints.add(paint);
                if (listener != null) listener.onDrawStart();
                break;
            case MotionEvent.ACTION_MOVE:
                paths.get(paths.size() - 1).lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onDrawEnd();
                break;
        }
        invalidate();
        return true;
    }
}
