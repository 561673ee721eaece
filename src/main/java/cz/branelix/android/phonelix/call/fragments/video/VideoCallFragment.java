/*
 * Drives the in-call video screen. onCreateView caches the layout's views. onViewCreated picks the
 * OpenGL or the fallback stream surface, depending on the core's hasCrappyOpenGL flag, and hands
 * both surfaces to an AndroidVideoWindowImpl; its ready callbacks pass the render window and the
 * preview surface to the service communicator. Call status updates refresh the ongoing-calls
 * banner and surface visibility on the UI thread. The overlay controls slide out five seconds
 * after the last interaction: a background thread sleeps, then posts animateOut to the main
 * looper, and each control press interrupts and restarts it.
 */
package cz.branelix.android.phonelix.call.fragments.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.OperationCanceledException;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperClass;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import org.linphone.core.LinphoneCall;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class VideoCallFragment extends CallFragmentSuperClass implements CallVideoServiceComunicator, SettingVideoMenu.OnSettingClickListener {
    private static final String TAG = "VideoCallFragment";
    /**
     * Created in setVideo and kept, so that onPreVisible can hand the same window to the service
     * again after onPreInvisible cleared it.
     */
    AndroidVideoWindowImpl androidVideoWindow;
    View overVideoSurfaceLayout;
    View moreCallsLayout;
    TextView callsCount;

    View videoCallLayout;
    View topLayoutVideo;
    TextView txtNameVideo;
    View bottomBar;
    View videoOptionsLayout;
    ImageView imgHidePreview;
    View txtInfoParent;

    SurfaceView previewWindow;
    /**
     * Two stream surfaces: streamWindowOld is used when the core reports hasCrappyOpenGL and
     * streamWindow otherwise, so only one of them is visible at a time.
     */
    SurfaceView streamWindowOld;
    SurfaceView streamWindow;
    ImageView imgRotateCameraVideo;
    ImageView imgProfilePictureVideo;

    /**
     * Set by onSettingClick and dismissed by onMenuItemClick, which only that dialog's rows can
     * trigger.
     */
    Dialog menuDialog;

    /**
     * Replaced on each restart. Only the latest thread is tracked, so interrupting it cancels the
     * pending hide.
     */
    private Thread uiHiderThread;
    /**
     * Sleeps 5000 ms off the main thread, then posts animateOut to the main looper because views
     * may only be animated there. An interrupt during the sleep skips the hide entirely.
     */
    private Runnable uiHiderRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(5000);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animateOut();
                    }
                });
            } catch (InterruptedException e) {
                Log.d(TAG, "uiHiderRunnable thread interupted", e);
            }

        }
    };

    @Override
    protected int[] getMicGainLayoutOffSet() {
        final int[] res = super.getMicGainLayoutOffSet();
        // Keeps the parent's second offset and replaces the first with 4 times scale, rounded. For
        // example, a scale of 2.0 gives a first offset of 8.
        return new int[]{Math.round(4 * scale), res[1]};
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_call_video, container, false);

        // Every later method reads these cached views, so none of them may run before
        // onCreateView.
        txtInfoParent = view.findViewById(R.id.txtInfoParent);
        overVideoSurfaceLayout = view.findViewById(R.id.overVideoSurfaceLayout);
        moreCallsLayout = view.findViewById(R.id.moreCallsLayout);
        callsCount = (TextView) view.findViewById(R.id.callsCount);

        // video
        videoCallLayout = view.findViewById(R.id.videoCallLayout);
        topLayoutVideo = view.findViewById(R.id.topLayoutVideo);
        videoOptionsLayout = view.findViewById(R.id.videoOptionsLayout);
        bottomBar = view.findViewById(com.phonelix.android.R.id.bottomBar);

        previewWindow = (SurfaceView) view.findViewById(R.id.surfaceViewCamera);
        streamWindowOld = (SurfaceView) view.findViewById(R.id.surfaceViewStreamNoOpenGl);
        streamWindow = (SurfaceView) view.findViewById(R.id.surfaceViewStream);
        txtNameVideo = (TextView) view.findViewById(R.id.txtNameVideo);
        imgProfilePictureVideo = (ImageView) view.findViewById(R.id.imgAvatarVideo);
        imgRotateCameraVideo = (ImageView) view.findViewById(R.id.imgRotateCamera);
        imgHidePreview = (ImageView) view.findViewById(R.id.imgHidePreview);
        return view;
    }

    @Override public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setVideoLayout();
    }

    @Override
    public void callStatusUpdate(@Nullable final LinphoneCall call, @Nullable final LinphoneCall.State state, @Nullable final String message) {
        super.callStatusUpdate(call, state, message);

        // Read on the calling thread and captured as finals, so the UI runnable shows the values
        // as of this update.
        final boolean isShow = serviceComunicator.moreCalls();
        final int callCount = serviceComunicator.getCalls().size();

        // View changes are posted through runOnUiThread because views may only be touched on the
        // UI thread.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreCallsLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                // The count covers every call from getCalls(), including the current one. For
                // example, two calls put 2 in the placeholder.
                final String s1 = String.format("Probíhající hovory (%s)", String.valueOf(callCount));
                callsCount.setText(s1);
                // While the current call is paused or ended, all three surfaces are hidden;
                // otherwise the preview and the stream surface setVideoLayout() chose become
                // visible.
                if (serviceComunicator.isCurrentCallPause() || serviceComunicator.isCurrentCallEnd()) {
                    previewWindow.setVisibility(View.GONE);
                    streamWindow.setVisibility(View.GONE);
                    streamWindowOld.setVisibility(View.GONE);
                } else {
                    previewWindow.setVisibility(View.VISIBLE);
                    // Re-reads the flag instead of reusing the choice made in setVideoLayout, with
                    // the same rule: the fallback surface when the flag is true, the OpenGL
                    // surface otherwise.
                    final boolean crappyOpenGL = PhonelixLinphoneManager.getInstance().getLinphoneCore().hasCrappyOpenGL();
                    streamWindow.setVisibility(crappyOpenGL ? View.GONE : View.VISIBLE);
                    streamWindowOld.setVisibility(crappyOpenGL ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the hide countdown on each resume and registers for callbacks. onPause
        // unregisters, so updates arrive only while the fragment is resumed.
        resetUIHider();
        serviceComunicator.addFragmentCommunicator(this);
    }

    @Deprecated
    private void resumeVideo() {
        if (androidVideoWindow != null)
            setVideoWindow(androidVideoWindow);
    }

    @Override
    public void onPause() {
        super.onPause();
        serviceComunicator.removeFragmentCommunicator(this);
    }

    @Deprecated
    private void pauseVideo() {
        setVideoWindow(null);
    }

    private void setVideoLayout() {
        // Does nothing when no service communicator is attached, leaving the surfaces and texts at
        // their layout defaults.
        if (serviceComunicator != null) {

            // set Layout and rotate cam
            if (!serviceComunicator.hasFrontCam())
                imgRotateCameraVideo.setVisibility(View.INVISIBLE);


            // video or streamWindow
            if (PhonelixLinphoneManager.getInstance().getLinphoneCore().hasCrappyOpenGL()) {
                // The visible surface becomes the stream target for the video window; the other is
                // hidden.
                streamWindowOld.setVisibility(View.VISIBLE);
                streamWindow.setVisibility(View.GONE);
                setVideo(streamWindowOld, previewWindow);
            } else {
                streamWindowOld.setVisibility(View.GONE);
                streamWindow.setVisibility(View.VISIBLE);
                setVideo(streamWindow, previewWindow);
            }

            // set previewWindow
            previewWindow.setZOrderMediaOverlay(true);

            // set Info
            final PhonelixCall currentCall = serviceComunicator.getCurrentCall();
            // With no current call, the name and avatar keep their layout defaults.
            if (currentCall != null) {
                txtNameVideo.setText(CallService.getNumber(currentCall));
                PhonelixPictureManager.setContactImage(imgProfilePictureVideo, context, currentCall.getPhotoID());
            }

        }
    }


    /**
     * Marks the button selected and stops the hide countdown while the menu is open. Dismissing
     * clears the selection and restarts the countdown.
     */
    public void onSettingClick(@NonNull final View v) {
        v.setSelected(true);
        interupUIHiderThread();

        menuDialog = SettingVideoMenu.MenuDialog(context, serviceComunicator.getCurrentVideoSize(), this);
        menuDialog.show();
        // Multiplies 200 by scale and adds 0.5 before truncating, which rounds. For example, a
        // scale of 1.5 gives 300.5, stored as 300 px.
        final int widthPx = (int) (200 * scale + 0.5f);

        // The width is fixed and the height wraps the four rows. It is set on the window after
        // show().
        menuDialog.getWindow().setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                v.setSelected(false);
                resetUIHiderWaiting();
            }
        });
    }

    @Override
    protected void setSelected() {
        super.setSelected();
        // The rotate button is selected while the back camera is in use; the preview button is
        // selected while the camera is disabled.
        setSelected(imgRotateCameraVideo, !serviceComunicator.isFrontCamUse());

        try {
            // A missing current call or linphone call surfaces as a NullPointerException. It is
            // logged, and the rotate button's state set above stays applied.
            setSelected(imgHidePreview, !serviceComunicator.getCurrentCall().getLinphoneCall().cameraEnabled());
        } catch (final NullPointerException e) {
            Log.w(TAG, "setSelected error", e);
        }
    }


    private void setVideo(@NonNull final SurfaceView streamWindow, @NonNull final SurfaceView previewWindow) {
        // Sizes the preview before the window is created, so its aspect matches the current video
        // size.
        setSurfaceViewCameraSize(serviceComunicator.getCurrentVideoSize());

        // set watchers
        androidVideoWindow =
                new AndroidVideoWindowImpl(streamWindow, previewWindow, new AndroidVideoWindowImpl.VideoWindowListener() {
                    @Override
                    public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                        // The render window reaches the service only once its surface is ready.
                        // The destroyed callbacks do nothing, so onPreInvisible is what detaches
                        // it.
                        setVideoWindow(vw);
                    }

                    @Override
                    public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                    }

                    @Override
                    public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                        // Passes the raw preview surface, not the window object.
                        setPreviewWindow(surface);
                    }

                    @Override
                    public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                    }
                });
    }

    /**
     * Reattaches the stored window when the fragment becomes visible again. It does nothing if
     * setVideo never ran.
     */
    public void onPreVisible() {
        if (androidVideoWindow != null)
            setVideoWindow(androidVideoWindow);
    }
    /**
     * Passing null detaches rendering from this fragment's surfaces.
     */
    public void onPreInvisible() {
        setVideoWindow(null);
    }


    private void setVideoWindow(@Nullable final AndroidVideoWindowImpl androidVideoWindow) {
        Log.d(TAG, "setVideoWindow: " + androidVideoWindow);
        serviceComunicator.setVideoWindow(androidVideoWindow);
    }

    private void setPreviewWindow(@Nullable final SurfaceView surface) {
        Log.d(TAG, "setPreviewWindow: " + surface);
        serviceComunicator.setPreviewWindow(surface);
    }

    @Override
    public void onMenuItemClick(VideoSize videoSize) {
        // Applies the size to the current call, resizes the preview to the new ratio, then closes
        // the menu. Closing it fires the dismiss listener set in onSettingClick.
        serviceComunicator.setVideoSize(serviceComunicator.getCurrentCall().getLinphoneCall(), videoSize);
        setSurfaceViewCameraSize(videoSize);
        menuDialog.dismiss();
    }


    // ## video
    public void onChangeCamereClick(@NonNull final View view) {
        // Each press restarts the hide countdown. The camera switches to the opposite of the
        // button's selected state, and the button flips only if changeCam did not throw; an
        // exception's message is shown as a toast.
        resetUIHiderWaiting();
        try {
            serviceComunicator.changeCam(serviceComunicator.getCurrentCall().getLinphoneCall(), !view.isSelected());
            view.setSelected(!view.isSelected());
        } catch (final Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void onHidePreviewClick(@NonNull final View view) {
        resetUIHiderWaiting();
        // Toggled before the call, so isSelected() gives the new state: selected means camera off
        // and preview hidden. On OperationCanceledException the toggle is undone.
        view.setSelected(!view.isSelected());
        try {
            serviceComunicator.enableCamera(serviceComunicator.getCurrentCall().getLinphoneCall(), !view.isSelected());
            previewWindow.setVisibility(view.isSelected() ? View.INVISIBLE : View.VISIBLE);
        } catch (final OperationCanceledException e) {
            Log.d(TAG, "OperationCanceledException error", e);
            view.setSelected(!view.isSelected());
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    // ui hider

    /**
     * Main call between activityal and Fragment
     */
    public void showUi() {
        // Slides the controls back in and restarts the countdown, so they hide again five seconds
        // later.
        animateIn();
        resetUIHiderWaiting();
    }

    public void setDefaulPosition() {
        // Snaps the five overlay views back at once, unlike animateIn, which animates them, then
        // restarts the countdown.
        topLayoutVideo.setTranslationY(0);
        previewWindow.setTranslationY(0);
        bottomBar.setTranslationY(0);
        videoOptionsLayout.setTranslationY(0);
        txtInfoParent.setTranslationY(0);
        resetUIHiderWaiting();
    }


    private void animateIn() {
        showSystemUi();
        animateToDefaultPosition(topLayoutVideo);
        animateToDefaultPosition(previewWindow);
        animateToDefaultPosition(bottomBar);
        animateToDefaultPosition(videoOptionsLayout);
        animateToDefaultPosition(txtInfoParent);
    }

    private void showSystemUi() {
        // Leaves full screen only when the activity reports the video view as visible.
        if (activityComunicator.isVideoViewVisible())
            parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void animateToDefaultPosition(@NonNull final View v) {
        v.animate().translationY(0).setDuration(mShortAnimationDuration).start();
    }

    private void animateOut() {
        hideMicGainLayout();
        hideAudioProfileLayout();

        // The top bar and preview slide up by the top bar's height; the three bottom views slide
        // down by the bottom bar's height. For example, a 120 px top bar moves to -120.
        animateOutOfScreen(topLayoutVideo, -topLayoutVideo.getHeight());
        animateOutOfScreen(previewWindow, -topLayoutVideo.getHeight());
        animateOutOfScreen(bottomBar, bottomBar.getHeight());
        animateOutOfScreen(videoOptionsLayout, bottomBar.getHeight());
        animateOutOfScreen(txtInfoParent, bottomBar.getHeight());
        // Full screen is set one mShortAnimationDuration later, after the slide-out animations
        // have had that time to run.
        hideSystemUiWithDelay();
    }

    private void hideSystemUiWithDelay() {
        if (activityComunicator.isVideoViewVisible()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }, mShortAnimationDuration);
        }
    }

    private void animateOutOfScreen(@NonNull final View v, final int translationY) {
        v.animate().translationY(translationY).setDuration(mShortAnimationDuration).start();
    }

    @Override
    protected void setZrtpCode(final TextView txtZrtpCode, final boolean verified, @NonNull final String zrtpCode) {

    }

    /**
     * Both security callbacks swap in the video screen's own SDES and ZRTP icons.
     */
    @Override
    protected void setSdesImageSecurity() {
        setImgSecurityImage(R.drawable.call_security_sdes_view_video);
    }

    @Override
    protected void setZrtpImageSecurity() {
        setImgSecurityImage(R.drawable.call_security_zrtp_view_video);
    }

    private void resetUIHider() {
        // Only the top bar and preview are reset here. The bottom views stay where they are until
        // showUi or setDefaulPosition moves them.
        topLayoutVideo.setTranslationY(0);
        previewWindow.setTranslationY(0);
        resetUIHiderWaiting();
    }

    private void resetUIHiderWaiting() {
        // Interrupting first cancels a countdown that is still sleeping before the new one starts.
        interupUIHiderThread();
        startUIHiderThread();
    }

    private void interupUIHiderThread() {
        if (uiHiderThread != null) uiHiderThread.interrupt();
    }

    private void startUIHiderThread() {
        uiHiderThread = new Thread(uiHiderRunnable);
        uiHiderThread.start();
    }

    private void setSurfaceViewCameraSize(@NonNull final VideoSize videoSize) {
        final double width = videoSize.width;
        final double height = videoSize.height;

        // Landscape uses height/width and portrait uses width/height, and the preview height is
        // the preview dimension times this ratio. For example, 640x480 gives 0.75 in landscape and
        // about 1.33 in portrait.
        final double ratio = isLandSpaceOrientation() ? (height / width) : (width / height);

        final double width1 = context.getResources().getDimension(R.dimen.video_preview_size);
        final double height1 = width1 * ratio;
        Log.d(TAG, "setPreviewSurfaceView width: " + width1);
        Log.d(TAG, "setPreviewSurfaceView height: " + height1);
        // Posted to the preview view, so its layout params change on the UI thread.
        previewWindow.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewWindow.getLayoutParams();
                params.width = (int) width1;
                params.height = (int) height1;
                previewWindow.setLayoutParams(params);
            }
        });
    }

    private boolean isLandSpaceOrientation() {
        return parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Deprecated
    private void showOverVideoSurfaceLayout(final boolean doShow) {
        overVideoSurfaceLayout.setVisibility(doShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void encryptionChange(final int encryption) {
        super.encryptionChanged(encryption);
    }
}
