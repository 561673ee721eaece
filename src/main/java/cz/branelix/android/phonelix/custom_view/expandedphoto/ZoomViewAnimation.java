package cz.branelix.android.phonelix.custom_view.expandedphoto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import cz.branelix.android.phonelix.custom_view.DetailImageViewPhonelix;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.io.FileNotFoundException;

/**
 * Zooms a thumbnail out to a full screen view over the content, and back into the thumbnail.
 */
public class ZoomViewAnimation {

    private static final String TAG = "ZoomViewAnimation";
    protected final Activity activity;
    protected final View mainContent;
    protected final View appBar;
    protected final View expandedView;
    protected final View background;
    protected final int duration;
    public boolean isShowed;
    private final Rect startBounds = new Rect();
    private float startScale = 1f;

    public ZoomViewAnimation(Activity activity, View mainContent, View appBar, DetailImageViewPhonelix expandedImage, View background) {
        this(activity, mainContent, appBar, (View) expandedImage, background);
    }

    protected ZoomViewAnimation(Activity activity, View mainContent, View appBar, View expandedView, View background) {
        this.activity = activity;
        this.mainContent = mainContent;
        this.appBar = appBar;
        this.expandedView = expandedView;
        this.background = background;
        duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Cache key of a full size picture, apart from the thumbnail of the same file.
     */
    public static String createBitmapId(String path) {
        return "zoom:" + path;
    }

    public void zoomImageFromThumb(ImageView thumb, String path) {
        DetailImageViewPhonelix imageView = (DetailImageViewPhonelix) expandedView;
        try {
            Bitmap bitmap = PhonelixPictureManager.getBitmapFromPathForBigView(activity, path, mainContent.getWidth(), mainContent.getHeight());
            imageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "zoomImageFromThumb error", e);
            return;
        }
        imageView.resetZoom();
        zoomFromThumb(thumb);
    }

    protected void zoomFromThumb(View thumb) {
        Rect finalBounds = new Rect();
        Point offset = new Point();
        thumb.getGlobalVisibleRect(startBounds);
        mainContent.getGlobalVisibleRect(finalBounds, offset);
        startBounds.offset(-offset.x, -offset.y);
        finalBounds.offset(-offset.x, -offset.y);
        startScale = finalBounds.width() == 0 ? 1f : (float) startBounds.width() / finalBounds.width();

        expandedView.animate().cancel();
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);
        expandedView.setX(startBounds.left);
        expandedView.setY(startBounds.top);
        expandedView.setScaleX(startScale);
        expandedView.setScaleY(startScale);
        expandedView.setVisibility(View.VISIBLE);
        expandedView.animate().x(finalBounds.left).y(finalBounds.top).scaleX(1f).scaleY(1f)
                .setDuration(duration).setListener(null).start();
        fade(background, true);
        fade(appBar, false);
        isShowed = true;
    }

    public void hideView() {
        isShowed = false;
        final float endX = expandedView.getX() - expandedView.getTranslationX();
        final float endY = expandedView.getY() - expandedView.getTranslationY();
        expandedView.animate().cancel();
        expandedView.animate().x(startBounds.left).y(startBounds.top).scaleX(startScale).scaleY(startScale)
                .setDuration(duration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        expandedView.animate().setListener(null);
                        if (!isShowed) {
                            expandedView.setVisibility(View.INVISIBLE);
                            expandedView.setScaleX(1f);
                            expandedView.setScaleY(1f);
                            expandedView.setX(endX);
                            expandedView.setY(endY);
                        }
                    }
                }).start();
        fade(background, false);
        fade(appBar, true);
    }

    private void fade(final View view, final boolean in) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (in) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(in ? 1f : 0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                if (!in) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setAlpha(1f);
            }
        }).start();
    }
}
