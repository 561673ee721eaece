package cz.branelix.android.phonelix.custom_view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Full screen picture (job 51): a pinch zooms in; with zooming off (the editor's drawing modes) it doesn't. */
@RunWith(RobolectricTestRunner.class)
public class DetailImageViewPhonelixTest {

    @Test
    public void pinchZoomsOnlyWhileZoomingIsOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DetailImageViewPhonelix view = new DetailImageViewPhonelix(activity, null);
        view.layout(0, 0, 600, 600);

        pinch(view);
        assertTrue(view.getScaleX() > 1.2f);

        view.resetZoom();
        view.disableZooming();
        pinch(view);
        assertEquals(1f, view.getScaleX(), 0.001f);
    }

    /** Two fingers 200 px apart spread to 400 px. */
    private static void pinch(DetailImageViewPhonelix view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 200));
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(event(down, down + 10 * i, MotionEvent.ACTION_MOVE, 200 + 50 * i));
        }
        view.dispatchTouchEvent(event(down, down + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400));
        view.dispatchTouchEvent(event(down, down + 60, MotionEvent.ACTION_UP, 400));
    }

    private static MotionEvent event(long down, long time, int action, float span) {
        boolean one = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP;
        int count = one ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
