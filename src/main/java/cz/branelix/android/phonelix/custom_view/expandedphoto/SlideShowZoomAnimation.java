package cz.branelix.android.phonelix.custom_view.expandedphoto;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cz.branelix.android.phonelix.custom_view.slideshow.SlideShowPagerAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Zooms the tapped grid picture out into the slideshow layout, opened at that picture, and back.
 */
public class SlideShowZoomAnimation extends ZoomViewAnimation {

    private final View sendLayout;
    private final ViewPager pager;
    private final SlideShowPagerAdapter adapter;
    private final int position;

    private SlideShowZoomAnimation(Activity activity, View rootLayout, View appBar, View sendLayout, ViewPager pager,
                                   SlideShowPagerAdapter adapter, View slideShowLayout, int position) {
        super(activity, rootLayout, appBar, slideShowLayout, null);
        this.sendLayout = sendLayout;
        this.pager = pager;
        this.adapter = adapter;
        this.position = position;
    }

    public static SlideShowZoomAnimation getInstance(Activity activity, View rootLayout, View appBar, View sendLayout, ViewPager pager,
                                                     SlideShowPagerAdapter adapter, View slideShowLayout, int position) {
        return new SlideShowZoomAnimation(activity, rootLayout, appBar, sendLayout, pager, adapter, slideShowLayout, position);
    }

    /**
     * Throws IOException when the picture's file is missing.
     */
    public void zoomImageFromThumborThrow(View thumb, String path) throws IOException {
        if (path == null || !new File(path).exists()) {
            throw new IOException("File " + path + " does not exist");
        }
        sendLayout.setVisibility(View.VISIBLE);
        zoomFromThumb(thumb);
    }

    /**
     * Opens at the position without a file check: the chat's pictures not yet on the phone load in their page.
     */
    @Override
    public void zoomFromThumb(View thumb) {
        pager.setCurrentItem(position, false);
        super.zoomFromThumb(thumb);
    }

    @Override
    public void hideView() {
        try {
            adapter.getFragment(pager.getCurrentItem()).resetView();
        } catch (IllegalStateException e) {
            // the page's fragment is not known; nothing to reset
        }
        super.hideView();
    }
}
