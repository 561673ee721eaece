package cz.branelix.android.phonelix.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cz.branelix.android.phonelix.R;

import java.util.Calendar;

/**
 * Calendar icon showing today's day of month.
 */
public class CalendarImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String day = "";

    public CalendarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImageView() {
        day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        setImageResource(R.drawable.calendar_view);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText(day, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
