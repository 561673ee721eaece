package cz.branelix.android.phonelix.activities.galery.edit.gestures;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Rotating a text in the photo editor (job 41): the angle and move count from where the second finger went down. */
@RunWith(RobolectricTestRunner.class)
public class RotationGestureDetectorTest {

    @Test
    public void quarterTurnClockwiseWhileMovingRight() {
        final float[] last = new float[4];
        RotationGestureDetector detector = new RotationGestureDetector(new RotationGestureDetector.OnRotationGestureListener() {
            @Override
            public void onRotation(float angle, float dx, float dy) {
                last[0] = angle;
                last[1] = dx;
                last[2] = dy;
            }

            @Override
            public void onRotaionStart() {
                last[3]++;
            }
        });
        // fingers at (100,100) and (200,100), then at (200,50) and (200,150): the line turned 90 degrees clockwise
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 50, 200, 150));

        assertEquals(1, last[3], 0);
        assertEquals(-90, last[0], 0.01);
        assertEquals(50, last[1], 0.01);
        assertEquals(0, last[2], 0.01);
    }

    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
