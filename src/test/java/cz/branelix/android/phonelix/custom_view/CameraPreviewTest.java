package cz.branelix.android.phonelix.custom_view;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;

/** In-app camera (job 40): the preview opens the chosen camera and takes the shot. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CameraPreviewTest {

    @Test
    public void frontCameraOpensAndShoots() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraPreview preview = new CameraPreview(activity, 1, Camera.Parameters.FLASH_MODE_ON);
        preview.onResume();

        final int[] calls = new int[2];
        preview.takePhoto(() -> calls[0]++, (data, camera) -> calls[1]++);

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}
