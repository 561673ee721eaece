// Stands in for SimpleCropView's CropImageView (library not served): an ImageView that shows a picture with a movable crop frame, rotates it and crops it, with Bitmap operations.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode {FREE, CIRCLE}

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Largest side a loaded picture is sampled down to. */
    private static final int MAX_SIDE = 2048;

    private Bitmap bitmap;
    /** Crop frame in the bitmap's pixels. */
    private final RectF frame = new RectF();
    private CropMode cropMode = CropMode.FREE;
    private boolean animationEnabled = true;
    private int animationDuration;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        if (bitmap != null) resetFrame();
    }

    /** Rotations and frame changes are applied at once; the animation settings are only kept. */
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setAnimationDuration(int durationMillis) {
        animationDuration = durationMillis;
    }

    public void startLoad(Uri uri, LoadCallback callback) {
        startLoad(uri, false, null, callback);
    }

    /** Decodes the picture off the main thread; useThumbnail is taken and not used. */
    public void startLoad(final Uri uri, boolean useThumbnail, final RectF initialFrameRect, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap loaded = decode(uri);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            show(loaded, initialFrameRect);
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) throw new IOException("Cannot decode " + uri);
            return decoded;
        }
    }

    private void show(Bitmap loaded, RectF initialFrameRect) {
        bitmap = loaded;
        setImageBitmap(loaded);
        if (initialFrameRect != null && new RectF(0, 0, loaded.getWidth(), loaded.getHeight()).contains(initialFrameRect)) {
            frame.set(initialFrameRect);
        } else {
            resetFrame();
        }
        invalidate();
    }

    /** FREE: the whole picture; CIRCLE: the largest centred square. */
    private void resetFrame() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (cropMode == CropMode.CIRCLE) {
            float side = Math.min(w, h);
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        } else {
            frame.set(0, 0, w, h);
        }
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees.getValue());
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotation.mapRect(bounds);
        rotation.postTranslate(-bounds.left, -bounds.top);
        rotation.mapRect(frame);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        setImageBitmap(bitmap);
        invalidate();
    }

    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int left = Math.max(0, Math.round(frame.left)), top = Math.max(0, Math.round(frame.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    private RectF frameOnView() {
        RectF onView = new RectF(frame);
        getImageMatrix().mapRect(onView);
        onView.offset(getPaddingLeft(), getPaddingTop());
        return onView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF onView = frameOnView();
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE) {
            outside.addOval(onView, Path.Direction.CW);
        } else {
            outside.addRect(onView, Path.Direction.CW);
        }
        Paint shade = new Paint();
        shade.setColor(0x99000000);
        canvas.drawPath(outside, shade);
        canvas.drawRect(onView, framePaint);
    }

    /** A drag near the frame's bottom-right corner resizes it (square in CIRCLE mode), elsewhere moves it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float scale = getImageMatrix().mapRadius(1f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF onView = frameOnView();
                float grab = 48 * getResources().getDisplayMetrics().density;
                resizing = Math.abs(event.getX() - onView.right) < grab && Math.abs(event.getY() - onView.bottom) < grab;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - lastX) / scale, dy = (event.getY() - lastY) / scale;
                if (resizing) {
                    if (cropMode == CropMode.CIRCLE) dx = dy = Math.max(dx, dy);
                    float min = 32 / scale;
                    frame.right = Math.min(bitmap.getWidth(), Math.max(frame.left + min, frame.right + dx));
                    frame.bottom = Math.min(bitmap.getHeight(), Math.max(frame.top + min, frame.bottom + dy));
                    if (cropMode == CropMode.CIRCLE) {
                        float side = Math.min(frame.width(), frame.height());
                        frame.right = frame.left + side;
                        frame.bottom = frame.top + side;
                    }
                } else {
                    frame.offset(Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx)),
                            Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy)));
                }
                invalidate();
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
