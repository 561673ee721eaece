package cz.branelix.android.phonelix.custom_view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the chosen stroke: a dot of the stroke colour and width.
 */
public class CanvasViewPreview extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float size;

    public CanvasViewPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        size = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setValues(int colour, float size) {
        paint.setColor(colour);
        this.size = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(size, Math.min(getWidth(), getHeight())) / 2f, paint);
    }
}
