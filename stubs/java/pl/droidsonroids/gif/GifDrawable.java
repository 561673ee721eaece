// Stands in for android-gif-drawable's GifDrawable (its native decoder does not load on the JVM): plays the GIF with android.graphics.Movie, or shows its first frame (BitmapFactory) where Movie cannot decode.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 20;

    private final Movie movie;
    private final Bitmap firstFrame;
    private final int width, height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float cornerRadius;
    private boolean running;
    private long startTime;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(String filePath) throws IOException {
        movie = Movie.decodeFile(filePath);
        firstFrame = movie == null || movie.width() <= 0 ? BitmapFactory.decodeFile(filePath) : null;
        if (firstFrame != null) {
            width = firstFrame.getWidth();
            height = firstFrame.getHeight();
        } else if (movie != null && movie.width() > 0) {
            width = movie.width();
            height = movie.height();
        } else {
            throw new IOException("Cannot decode GIF " + filePath);
        }
        start();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        if (cornerRadius > 0) {
            Path clip = new Path();
            clip.addRoundRect(new RectF(bounds), cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, bounds, paint);
        } else {
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
            movie.draw(canvas, 0, 0, paint);
            if (running && duration > 0) {
                scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
