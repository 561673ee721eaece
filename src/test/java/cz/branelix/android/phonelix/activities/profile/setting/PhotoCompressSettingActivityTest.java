package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.chat.photo.ImageCompress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 63: the photo compression setting shows the sample before and after; a lower quality gives a smaller picture, kept for the chat; a tapped picture opens full size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCompressSettingActivityTest {

    @Test
    public void lowerQualityShrinksThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "jan.novak@acme.example", "Heslo123");
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
        settings.findViewById(R.id.compresImageLayout).performClick();
        PhotoCompressSettingActivity screen = Robolectric.buildActivity(PhotoCompressSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        TextView previewSize = screen.findViewById(R.id.previewSize);
        SignedIn.waitFor(() -> previewSize.getText().length() > 0);
        File preview = new File(app.getCacheDir(), "images/originalFile.jpg");
        long before = preview.length();
        String shownBefore = previewSize.getText().toString();

        SeekBar quality = screen.findViewById(R.id.compressSeekBar);
        quality.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, quality.getPaddingLeft(), 5, 0));
        quality.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, quality.getPaddingLeft(), 5, 0));
        SignedIn.waitFor(() -> !previewSize.getText().toString().equals(shownBefore));

        assertTrue(preview.length() < before);
        assertEquals(quality.getProgress(), new ImageCompress(app).getQualitiy());
        assertTrue(quality.getProgress() < 35);

        screen.findViewById(R.id.imgPreview).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.expanded_image).getVisibility());
        screen.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.expanded_image).getVisibility());
    }
}
