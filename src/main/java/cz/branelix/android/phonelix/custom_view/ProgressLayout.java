/*
 * Draws a pie-shaped progress mask over a picture inside a RelativeLayout that contains views with
 * ids picture and progressImage. On each measure and on each setProgress call, it renders a bitmap
 * the size of the picture and sets it into progressImage. The bitmap is a translucent rounded
 * rectangle in the accent colour, with a wedge cleared clockwise from twelve o'clock in proportion
 * to the progress. The colour comes from the first ProgressLayout styleable attribute, or from
 * colorAccent.
 */
package cz.branelix.android.phonelix.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.branelix.android.phonelix.R;

public class ProgressLayout extends RelativeLayout {
    private Paint pain;
    /**
     * Overlay alpha out of 255, reapplied before each drawing because getCroppedBitmap sets the
     * paint's alpha to 0.
     */
    private int minAplha = 160;
    /**
     * The default of 360 means caller progress is read directly as degrees.
     */
    private float max = 360;
    /**
     * Sweep in degrees, 0 to 360, not in the caller's units.
     */
    private int progress = 0;
    private int radius;
    public ProgressLayout(Context context) {
        super(context);
        radius = (int) context.getResources().getDimension(R.dimen.chat_image_radius);
        setPain(context.getResources().getColor(R.color.colorAccent));
    }

    public ProgressLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProgressLayout,
                0, 0);

        radius = (int) context.getResources().getDimension(R.dimen.chat_image_radius);
        try{
            setPain(a.getColor(0, context.getResources().getColor(R.color.colorAccent)));
        }finally {
            a.recycle();
        }
    }

    public ProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProgressLayout,
                0, 0);

        radius = (int) context.getResources().getDimension(R.dimen.chat_image_radius);
        try{
            setPain(a.getColor(0, context.getResources().getColor(R.color.colorAccent)));
        }finally {
            a.recycle();
        }
    }

    public void setProgress(float progress) {
        if (progress > max){
            throw new IllegalArgumentException("Progress: " + progress + " is large then max: " + max);
        }
        // Scales to degrees, for example max 100 and progress 25 give 90. Values above max throw.
        this.progress = Math.round(progress/max * 360);
        setProgress();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setProgress();
    }

    /**
     * Does nothing until the picture has a non-zero size, because a bitmap needs positive
     * dimensions. Each call builds a new bitmap.
     */
    private void setProgress(){
        ImageView pictureView = (ImageView) findViewById(R.id.picture);
        ImageView progress = (ImageView) findViewById(R.id.progressImage);
        int width = pictureView.getWidth();
        int height = pictureView.getHeight();
        if (width > 0 && height > 0){
            progress.setImageBitmap(getCroppedBitmap(width,height,radius));

        }
    }



    public int getProgress() {
        return progress;
    }

    /**
     * A negative max falls back to 100; any other value is used as given.
     */
    public void setMax(float max) {
        if (max < 0){
            this.max = 100;
        }else {
            this.max = max;
        }
    }

    public float getMax() {
        return max;
    }

    private void setPain(int color){
        pain = new Paint();
        pain.setColor(color);
        pain.setAlpha(minAplha);
        pain.setAntiAlias(true);
        pain.setFilterBitmap(true);
        pain.setDither(true);
    }

    /**
     * The rounded rectangle is drawn first. SRC_IN combined with a source alpha of 0 then erases
     * the pixels under the arc. The arc's bounds are three times the image size so that the wedge
     * reaches the corners. The sweep starts at -90, which is the top. Clearing the Xfermode
     * afterwards lets the next call draw the rectangle normally.
     */
    private Bitmap getCroppedBitmap(int width , int height , int radius){
        Bitmap output = Bitmap.createBitmap(width
                , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rec = new RectF(0,0,width, height);

        pain.setAlpha(minAplha);
        canvas.drawRoundRect(rec, radius, radius, pain);
        pain.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        rec = new RectF(- width,-height, width *2, height *2);
        pain.setAlpha(0);
        canvas.drawArc(rec,-90,progress,true,pain);
        pain.setXfermode(null);
        return  output;
    }
}
