package cz.branelix.android.phonelix.custom_view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cz.branelix.android.phonelix.other.Log;

import java.io.IOException;
import java.util.List;

/**
 * Live preview of one camera (android.hardware.Camera) with its flash mode. The camera is opened in
 * onResume and released in onPause.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";
    private final int cameraId;
    private String flashMode;
    private Camera camera;
    private boolean surfaceReady;

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, Camera.CameraInfo.CAMERA_FACING_BACK, Camera.Parameters.FLASH_MODE_AUTO);
    }

    public CameraPreview(Context context, int cameraId, String flashMode) {
        super(context);
        this.cameraId = cameraId;
        this.flashMode = flashMode;
        getHolder().addCallback(this);
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void changeFlashLightMode(String flashMode) {
        this.flashMode = flashMode;
        refreshCameraSetting();
    }

    public void onResume() {
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "camera cannot be opened", e);
                return;
            }
        }
        refreshCameraSetting();
        startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Applies the flash mode (where the camera has it) and the display orientation.
     */
    public void refreshCameraSetting() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
        camera.setDisplayOrientation(getCameraDisplayOrientation());
    }

    /**
     * Degrees the picture must turn to be upright on the current display rotation.
     */
    public int getCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void takePhoto(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, null, jpeg);
        }
    }

    /**
     * Stops a running auto focus.
     */
    public void removeFocusView() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview error", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
