package cz.branelix.android.phonelix.custom_view.expandedphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cz.branelix.android.phonelix.custom_view.DetailImageViewPhonelix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Viewing a picture full screen (job 51): a thumbnail zooms out to the full picture and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomViewAnimationTest {

    @Test
    public void thumbnailZoomsToTheFullPictureAndBack() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        FrameLayout mainContent = new FrameLayout(activity);
        ImageView thumb = new ImageView(activity);
        mainContent.addView(thumb, new FrameLayout.LayoutParams(50, 50));
        View background = new View(activity);
        background.setVisibility(View.GONE);
        DetailImageViewPhonelix expanded = new DetailImageViewPhonelix(activity, null);
        expanded.setVisibility(View.GONE);
        root.addView(mainContent, -1, -1);
        root.addView(background, -1, -1);
        root.addView(expanded, -1, -1);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        File picture = new File(activity.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ZoomViewAnimation zoom = new ZoomViewAnimation(activity, mainContent, null, expanded, background);

        zoom.zoomImageFromThumb(thumb, picture.getPath());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(zoom.isShowed);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(1f, expanded.getScaleX(), 0.01f);
        assertNotNull(expanded.getDrawable());

        zoom.hideView();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(zoom.isShowed);
        assertEquals(View.INVISIBLE, expanded.getVisibility());
        assertEquals(View.INVISIBLE, background.getVisibility());
    }
}
