package cz.branelix.android.phonelix.activities.galery.edit.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.custom_view.canvas.CanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Photo editor (job 41): undo takes a drawn line back before the picture is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveEditImageTaskTest {

    private Activity activity;
    private RelativeLayout previewLayout;
    private CanvasView canvasView;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        previewLayout = new RelativeLayout(activity);
        previewLayout.setBackgroundColor(Color.WHITE);
        canvasView = new CanvasView(activity, null);
        previewLayout.addView(canvasView, new RelativeLayout.LayoutParams(-1, -1));
        previewLayout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        previewLayout.layout(0, 0, 100, 100);
        canvasView.setMode(CanvasView.Mode.DRAW);
        canvasView.setPaintStrokeColor(Color.BLUE);
        canvasView.setPaintStrokeWidth(10);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 90);
        touch(MotionEvent.ACTION_UP, 90);
    }

    @Test
    public void undoTakesTheLineBack() throws Exception {
        canvasView.undo();
        assertFalse(canvasView.canUndo());
        assertEquals(Color.WHITE, nearest(save().getPixel(50, 50)));
    }

    private Bitmap save() throws Exception {
        PhonelixGaleryItem item = new SaveEditImageTask(activity, previewLayout).execute(new PhonelixGaleryItem()).get();
        return BitmapFactory.decodeFile(item.getPath());
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        canvasView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }

    /** JPEG shifts colours a little: white or blue, whichever is closer. */
    private static int nearest(int pixel) {
        return Color.red(pixel) > 128 ? Color.WHITE : Color.blue(pixel) > 128 ? Color.BLUE : pixel;
    }
}
