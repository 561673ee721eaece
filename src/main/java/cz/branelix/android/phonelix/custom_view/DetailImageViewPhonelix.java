package cz.branelix.android.phonelix.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import pl.droidsonroids.gif.GifImageView;

/**
 * Picture view that zooms with a pinch (1x to 4x), pans while zoomed and goes back to 1x on a
 * double tap. Zooming can be switched off.
 */
public class DetailImageViewPhonelix extends GifImageView {

    private static final float MAX_ZOOM = 4f;
    private boolean zoomingEnabled = true;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public DetailImageViewPhonelix(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, getScaleX() * detector.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScaleX() > 1f) {
                    setTranslationX(getTranslationX() - dx);
                    setTranslationY(getTranslationY() - dy);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                animaResetZoom();
                return true;
            }
        });
    }

    public void enableZooming() {
        zoomingEnabled = true;
    }

    public void disableZooming() {
        zoomingEnabled = false;
    }

    public void resetZoom() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    public void animaResetZoom() {
        animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).start();
    }

    /**
     * While zoomed in, a horizontal drag pans the picture instead of turning the slideshow page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return zoomingEnabled && getScaleX() > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomingEnabled) {
            return super.onTouchEvent(event);
        }
        // Touches come in this view's zoomed coordinates; the gestures read them in the parent's.
        MotionEvent inParent = MotionEvent.obtain(event);
        inParent.transform(getMatrix());
        scaleDetector.onTouchEvent(inParent);
        gestureDetector.onTouchEvent(inParent);
        inParent.recycle();
        super.onTouchEvent(event);
        return true;
    }
}
