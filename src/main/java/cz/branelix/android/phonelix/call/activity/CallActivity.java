/*
 * Runs the screen for an ongoing call on top of a singleton call service, which onCreate fetches
 * (finishing at once if there is none). It switches between three fragment layouts declared in the
 * activity layout: single call, video and more calls. Switching only changes view visibility and
 * records the shown fragment in currentFragmnet. Call and video events arrive from the Linphone
 * manager and the service, are moved to the UI thread and forwarded to that fragment, or trigger a
 * layout or dialog change. onResume attaches the activity as listener and service callback, and
 * onPause detaches it. The layout choice also decides whether the proximity-sensor screen lock or
 * the orientation listener runs, and a keypad panel slides in and out on swipe gestures.
 */
package cz.branelix.android.phonelix.call.activity;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.os.OperationCanceledException;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.KeyboardGesture;
import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.PhonelixLinphoneListener;
import cz.branelix.android.phonelix.call.background.CallService;
import cz.branelix.android.phonelix.call.background.CallServiceCommunicator;
import cz.branelix.android.phonelix.call.background.PhonelixCallBluetoothManager;
import cz.branelix.android.phonelix.call.dialog.DataUsageWarningDialog;
import cz.branelix.android.phonelix.call.dialog.DialogVideoRequest;
import cz.branelix.android.phonelix.call.dialog.ZrtpDialogRequest;
import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperClass;
import cz.branelix.android.phonelix.call.fragments.call.CallFragment;
import cz.branelix.android.phonelix.call.fragments.calls.MoreCallsFragment;
import cz.branelix.android.phonelix.call.fragments.video.VideoCallFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneVideoConnection;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

/**
 * Zkontroluje jestli je hovor ještě u hovoru, pokud ne provede finish.
 * <p/>
 * Pokud jsou dovedeny již dva hovory tak se aktivita přesune na fragmen jejíž takže uživatel může
 * ovládat jen ten jeden hovor který aktuálně je.
 * <p/>
 * * Pokud se zamkne a otevře displey probrazí se aktuální hovor.
 */
public class CallActivity extends AppCompatActivity implements SensorEventListener, PhonelixLinphoneListener, CallActivityFragmentComunicator, CallActivityServiceComunicator, DialogVideoRequest.DialogVideoRequestComunicator, ZrtpDialogRequest.DialogZrtpRequestComunicator {
    private static final String TAG = "CallActivity";
    private static final String CALL_FRAGMENT = "callFragmnet";
    private static final String VIDEO_FRAGMENT = "videoFragment";
    private static final String MORE_CALLS_FRAGMENT = "moreCallsFragment";
    private static final String VIDEO_DIALOG_REQUEST_TAG = "dialogVideoRequest";
    private static final String ZRTP_SECURIT_DIALOG_TAG = "dialogZrtpRequest";

    /**
     * Fragment whose layout is shown; assigned only in showFragment and read by the
     * isXxxLayoutVisible checks and when forwarding call updates. It stays null until onResume
     * first picks a layout.
     */
    private CallFragmentSuperClass currentFragmnet;
    private ZrtpDialogRequest zrtpDialogRequest;
    private DialogVideoRequest dialogVideoRequest;
    private CallFragment callFragment;
    private VideoCallFragment videoFragment;
    private MoreCallsFragment moreCallsFragment;
    private View callFragmentLayout;
    private View videoFragmentLayout;
    private View moreCallsFragmentLayout;

    /**
     * Set whenever the ZRTP dialog is shown, including from a click on the security icon. Once
     * set, onZrtpNotAuthentication stops opening the dialog on its own; nothing in this class
     * resets it.
     */
    private boolean autoZRTPdialogShowed;
    /**
     * Created in onCreate, enabled only while the video layout is shown and disabled again when
     * leaving it or pausing.
     */
    private LocalOrientationEventListener localOrientationEventListener;

    /**
     * KeyBoard
     */
    View main_content;
    /**
     * Sliding keypad panel. It counts as hidden when its Y equals its own height; see
     * isKeyBoarShow.
     */
    RelativeLayout keyboardLayout;
    /**
     * System short animation time, used for both keypad slide animations.
     */
    private int mShortAnimationDuration;
    /**
     * Fed with every touch on main_content; turns vertical swipes into keypad show and hide.
     */
    private GestureDetector gestureScanner;

    /**
     * Sensors
     */
    private static PowerManager.WakeLock screenWakeLock;
    private static PowerManager powerManager;
    private SensorManager sensorManager;
    /**
     * Default proximity sensor. It is null on devices without one; then no listener is registered
     * and the wake lock is never acquired.
     */
    private Sensor light;

    /**
     * State seen by the previous callStatusUpdate, used to detect the call leaving an update
     * state.
     */
    private LinphoneCall.State lastState;
    /**
     * Call service singleton taken in onCreate; when it is null the activity finishes before any
     * view is set up.
     */
    private CallServiceCommunicator serviceCommunicator;
    /**
     * Becomes true once the user confirms the data usage warning, so later video clicks skip it.
     * It is kept across recreation via the saved instance state.
     */
    private boolean onDataDialogAnswered;

    /**
     * Finish activity
     */
    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Info o zěmen stavu hovoru
     */
    @Override
    public void statusUpdate() {
        // May be called off the UI thread, so the work is posted. It reads the state from the
        // service's current call and passes it to the shown fragment with no message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinphoneCall linphoneCall = serviceCommunicator.getCurrentCall().getLinphoneCall();
                    LinphoneCall.State state = linphoneCall.getState();
                    Log.i(TAG, "Linphone Call state is : " + state.toString());
                    Log.i(TAG, "IsLinphone call video run: " + linphoneCall.getCurrentParams().getVideoEnabled());
                    currentFragmnet.callStatusUpdate(linphoneCall, state, null);
                } catch (NullPointerException e) {
                    Log.d(TAG, "activity StatusActivity update error", e);
                }
            }
        });
    }

    /**
     * Info o změně počtu hovorů
     */
    @Override
    public void callNumberChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With several calls, switch to the more-calls layout unless it is already shown.
                // With only one call, return to the single-call layout, which also replaces the
                // video layout if that was shown.
                if (serviceCommunicator.moreCalls() && !isMoreCallsLayoutVisible()) {
                    showMoreCallslayout();
                } else if (!serviceCommunicator.moreCalls()) {
                    showCallLayout();
                }
            }
        });
    }

    /**
     * Visibility here is judged by the type of currentFragmnet. isVideoViewVisible checks the
     * layout view instead.
     */
    private boolean isMoreCallsLayoutVisible() {
        return currentFragmnet instanceof MoreCallsFragment;
    }

    private boolean isCallLayoutVisible() {
        return currentFragmnet instanceof CallFragment;
    }

    private boolean isVideoLayoutVisible() {
        return currentFragmnet instanceof VideoCallFragment;
    }

    /**
     * Shows the verification dialog with the call's authentication token, but only the first time;
     * afterwards the user opens it through the security icon.
     */
    @Override
    public void onZrtpNotAuthentication() {
        //info zda je zrtp autentifikou a zobradz ikonku v dialogu
        if (!autoZRTPdialogShowed) {
            LinphoneCall linphoneCall = serviceCommunicator.getCurrentCall().getLinphoneCall();
            showRequestDialogZrtp(linphoneCall.getAuthenticationToken(), linphoneCall);
        }
    }

    /**
     * Builds a new dialog on every call and replaces the field, which the accept and decline
     * callbacks later use to dismiss it.
     */
    private void showRequestDialogZrtp(String authenticationToken, LinphoneCall call) {
        zrtpDialogRequest = new ZrtpDialogRequest(this, call);
        zrtpDialogRequest.setCode(authenticationToken);
        zrtpDialogRequest.setListener(this);
        zrtpDialogRequest.show();
        autoZRTPdialogShowed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code picks its own follow-up: 1006 marks the call as emergency when
        // granted, 1004 resumes the video action, and 1003 answers the call or, if denied,
        // declines it and explains why.
        if (requestCode == 1006) {
            if (PhonelixPermision.isAllowe(grantResults)) {
                setAsEmegrencyCall();
            }
        }
        //result permision for video call
        if (requestCode == 1004) {
            if (PhonelixPermision.isAllowe(grantResults)) {
                // Deferred to a later main-thread message. If an incoming video request is still
                // pending it is accepted; otherwise the video button action is repeated as if
                // tapped.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (serviceCommunicator.isIncomingRequestShowing()) {
                            onAcceptVideoClick();
                        } else {
                            onVideoClick(null);
                        }
                    }
                });
            }
        }
        if (requestCode == 1003) {
            if (PhonelixPermision.isAllowe(grantResults)) {
                acceptCall();
            } else {
                declideCall();
                Toast.makeText(this, R.string.cant_call_without_permision_on_mic, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the single-call fragment handles this; in the video or more-calls layout the request is
     * ignored.
     */
    private void setAsEmegrencyCall() {
        if (isCallLayoutVisible()) {
            ((CallFragment) currentFragmnet).setAsEmegrencyCall();
        }
    }

    /**
     * Click on Security
     *
     * Podle typu šifrování ukaže patřičnou hlasku.
     */
    public void securityLayoutClick(View view) {
        // ZRTP opens the verification dialog, which also sets autoZRTPdialogShowed; SRTP and every
        // other mode only show a toast.
        if (serviceCommunicator.getMediaEncryption() == LinphoneCore.MediaEncryption.ZRTP) {
            LinphoneCall linphoneCall = serviceCommunicator.getCurrentCall().getLinphoneCall();
            showRequestDialogZrtp(linphoneCall.getAuthenticationToken(), linphoneCall);
        } else if (serviceCommunicator.getMediaEncryption() == LinphoneCore.MediaEncryption.SRTP) {
            Toast.makeText(this, getString(R.string.call_is_encrypted_by_SRTP), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.call_is_not_enrypted), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Mikrofon
     */
    public void onMicClick(View view) {
        // The button's selected state mirrors mute: selected means muted. The headset key toggles
        // through this same method with the fragment's mic image, so the image stays in step.
        if (!view.isSelected()) {
            //turn on
            serviceCommunicator.muteMic(true);
            view.setSelected(true);
        } else {
            //turn off
            serviceCommunicator.muteMic(false);
            view.setSelected(false);
        }
    }

    public void blueTooth(View view) {
        // Toggles the audio route: if audio is already routed over Bluetooth, SCO is turned off;
        // otherwise audio is routed to Bluetooth.
        PhonelixCallBluetoothManager bluetoothManager = PhonelixCallBluetoothManager.getInstance(this);
        if (bluetoothManager.isUsingBluetoothAudioRoute()) {
            bluetoothManager.disableBluetoothSCO();
        } else {
            bluetoothManager.routeAudioToBluetooth();
        }
    }

    public void onVideoClick(View view) {
        // Checks run in order and the first failing one shows its toast. A paused call stops
        // first. A number whose length is not exactly 7 stops next, so "12345" gets the
        // cannot-video toast while "1234567" passes. Low device memory stops after that. Only a
        // connected call with enough resources goes on. The view argument is not used, which lets
        // the retry paths pass null.
        PhonelixCall currentCall = serviceCommunicator.getCurrentCall();
        if (serviceCommunicator.isCurrentCallPause()) {
            Toast.makeText(this, R.string.call_has_paused, Toast.LENGTH_LONG).show();
        } else if (currentCall.getNumber().length() != 7) {
            Toast.makeText(this, R.string.cant_video_call_on_this_number, Toast.LENGTH_LONG).show();
        } else if (lowMemory()) {
            Toast.makeText(this, R.string.aplication_has_not_enought_memory_for_video_call, Toast.LENGTH_LONG).show();
        } else if (currentCall.isConnected() && serviceCommunicator.isEnoughtForVideoCall(currentCall)) {
            // Continues only when no data warning is pending. A confirmed warning replays this
            // method with onDataDialogAnswered set, so the check is then skipped.
            if (!chcekcOnDataConnection()) {
                if (!serviceCommunicator.isVideoRunning()) {
                    if (checkCameraPermision()) {
                        startVideo(true);
                        // Marks the video as started from this side for the shared video
                        // connection.
                        PhonelixLinphoneVideoConnection.getInstance().startByThisSide = true;
                    }
                } else {
                    // With video already running, the button leads back to the video layout from
                    // the more-calls view and ends the video anywhere else.
                    if (isMoreCallsLayoutVisible()) {
                        showVideoLayout();
                    } else {
                        endVideo();
                    }
                }
            }
        }
    }

    public void moreCallsShow(View view) {
        showMoreCallslayout();
    }

    /**
     * Pokud jsme na datové sítí informuj o hrozícím poplatku
     *
     * @return true pokud jsme na datové a byla odpovězeno informuj zda je to ok či nikoliv
     */
    private boolean chcekcOnDataConnection() {
        // Once answered, returns false at once. Otherwise the result of the warning dialog
        // decides, and a positive answer records it and calls onVideoClick again.
        if (!onDataDialogAnswered) {
            return DataUsageWarningDialog.chceckOnDataWarring(this, new DataUsageWarningDialog.DialogResult() {
                @Override
                public void onPoistiveResult() {
                    onDataDialogAnswered = true;
                    onVideoClick(null);
                }
            });
        } else {
            return false;
        }
    }

    private boolean lowMemory() {
        // Uses the system-wide low-memory flag from ActivityManager.MemoryInfo, not this app's own
        // usage.
        return getAvailableMemory().lowMemory;
    }

    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private void endVideo() {
        // The end-by-this-side flag is set before the stop request, so it is already in place when
        // the stop is processed.
        PhonelixLinphoneVideoConnection.getInstance().endByThisSide = true;
        startVideo(false);
    }

    /*
      * ---------------------- LOUDSPEAKER ----------------------
      */
    public void onReproClick(View view) {
        // With a Bluetooth hands-free device available, the fragment decides what the button does.
        // Otherwise the selected state mirrors the loudspeaker being on.
        if (serviceCommunicator.isBlueToothHandFreeAvaible()) {
            currentFragmnet.onReproClickAndBlueToothConnected();
        } else {
            if (!view.isSelected()) {
                //turn on
                serviceCommunicator.speakerOn(true);
                view.setSelected(true);
            } else {
                //turn off
                serviceCommunicator.speakerOn(false);
                view.setSelected(false);
            }
        }
    }

    /**
     * Butttons
     */
    public void onAddContactClick(View view) {
        Toast.makeText(this, R.string.unavailable_at_the_moment, Toast.LENGTH_SHORT).show();
    }

    /**
     * CallPause
     */
    public void onPauseCallClick(View view) {
        // The selection is flipped first and its new value is the pause flag: tapping an
        // unselected button selects it and pauses the current call.
        view.setSelected(!view.isSelected());
        serviceCommunicator.pauseCall(serviceCommunicator.getCurrentCall().getLinphoneCall(), view.isSelected());
    }

    /**
     * Click on contac book
     */
    public void onContacBookClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TOP opens the main screen and clears any activities above an
        // existing instance of it in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Key board clicks
     */
    public void onKeyBoardClick(View view) {
        // The tone is the first character of the pressed button's tag. It is appended to the typed
        // history and passed to the service.
        char tone = view.getTag().toString().charAt(0);
        TextView textView = (TextView) findViewById(R.id.txtKeyboardPressHistory);
        textView.setText(textView.getText().toString() + tone);
        serviceCommunicator.onKeyBoardClick(tone);
    }

    /**
     * Start video
     */
    private boolean startVideo(boolean isVideocall) {
        // true starts video on the current call and false stops it (used by endVideo and
        // videoEnd). Both need camera permission: without it the permission is requested and false
        // is returned, and a cancelled operation shows its message and returns false.
        if (checkCameraPermision()) {
            PhonelixCall currentCall = serviceCommunicator.getCurrentCall();

            try {
                serviceCommunicator.startVideo(currentCall.getLinphoneCall(), isVideocall);
                return true;
            } catch (OperationCanceledException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }


    /**
     * ------------------------- Video View Call ------------------------
     */
    public void showUi(View view) {
        // These click handlers forward straight to the video fragment, so they assume it was found
        // in getFragments.
        videoFragment.showUi();
    }

    public void onChangeCamereClick(View view) {
        videoFragment.onChangeCamereClick(view);
    }


    public void onHidePreviewClick(View view) {
        videoFragment.onHidePreviewClick(view);
    }

    public void onSettingClick(View view) {
        videoFragment.onSettingClick(view);
    }

    //hardware koule na sluchátkách
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the headset button is handled. During a connected call it toggles
        // mute; otherwise it answers through the fragment. It returns true to consume the key,
        // while other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (serviceCommunicator.getCurrentCall().isConnected()) {
                        onMicClick(currentFragmnet.getMicImg());
                    } else {
                        currentFragmnet.acceptCall();
                    }
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);  //kratka doba pro animaci
        // Lets the call screen appear over the lock screen, dismiss the keyguard and switch the
        // display on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        serviceCommunicator = CallService.getInstance();
        if (serviceCommunicator == null) {
            // Finishing inside onCreate makes Android skip onStart and onResume, so the later code
            // that uses serviceCommunicator does not run on this path.
            finish();
        } else {
            setContentView(R.layout.activity_call);
            // Order matters: the orientation listener takes serviceCommunicator, and setKeyBoard
            // uses the views that getViews looks up.
            initOrientationListener();
            getViews();
            setKeyBoard();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState; a recreated activity then
        // does not show the data warning again.
        if (savedInstanceState != null) {
            onDataDialogAnswered = savedInstanceState.getBoolean("onDataConAnswered");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("onDataConAnswered", onDataDialogAnswered);
        super.onSaveInstanceState(outState);
    }

    /**
     * Skipped when already shown. Otherwise it starts the proximity screen-off, leaves fullscreen,
     * stops orientation tracking, shows the fragment and makes the keypad visible.
     */
    private void showCallLayout() {
        if (!isCallLayoutVisible()) {
            //info do ui
            startSensor();
            showSystemUI();
            disableOrientationListener();
            showFragment(callFragment);
            callFragment.setCallLayout();
            keyboardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The proximity lock is released here so that covering the sensor does not switch off the
     * screen during video. The orientation listener is enabled and the keypad hidden.
     */
    private void showVideoLayout() {
        if (!isVideoLayoutVisible()) {
            //info do ui
            stopOffingScreen();
            enableOrientationListener();
            showFragment(videoFragment);
            videoFragment.setDefaulPosition();
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as showCallLayout, for the fragment that lists several calls.
     */
    private void showMoreCallslayout() {
        if (!isMoreCallsLayoutVisible()) {
            //info do ui
            startSensor();
            showSystemUI();
            disableOrientationListener();

            showFragment(moreCallsFragment);
            moreCallsFragment.setMoreCallsLayout();
            keyboardLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showSystemUI() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showFragment(CallFragmentSuperClass fragmnetSuperClassIntup) {
        // All three layouts are hidden and the keypad is reset off-screen before the chosen one is
        // shown. currentFragmnet is updated last, so an unknown type throws before it changes.
        callFragmentLayout.setVisibility(View.INVISIBLE);
        videoFragmentLayout.setVisibility(View.INVISIBLE);
        moreCallsFragmentLayout.setVisibility(View.INVISIBLE);
        setDefaulKeyboardPosition();
        if (fragmnetSuperClassIntup instanceof CallFragment) {
            callFragmentLayout.setVisibility(View.VISIBLE);
        } else if (fragmnetSuperClassIntup instanceof VideoCallFragment) {
            videoFragmentLayout.setVisibility(View.VISIBLE);
        } else if (fragmnetSuperClassIntup instanceof MoreCallsFragment) {
            moreCallsFragmentLayout.setVisibility(View.VISIBLE);
        } else {
            throw new IllegalArgumentException("Bad fragmnetSuperClassIntup: " + fragmnetSuperClassIntup.toString());
        }
        currentFragmnet = fragmnetSuperClassIntup;
    }

    private void setRightView() {
        // Priority: running video beats several calls, which beats a single call. For example,
        // video running with two calls shows the video layout.
        if (serviceCommunicator.isVideoRunning()) {
            showVideoLayout();
        } else if (serviceCommunicator.moreCalls()) {
            showMoreCallslayout();
        } else {
            showCallLayout();
        }
    }

    /**
     * Získanání všech layoutů
     */
    private void getViews() {
        keyboardLayout = (RelativeLayout) findViewById(R.id.keyboardLayout);
        main_content = findViewById(com.phonelix.android.R.id.main_content);
        callFragmentLayout = findViewById(R.id.callFragmnetLayout);
        videoFragmentLayout = findViewById(R.id.videoFragmentLayout);
        moreCallsFragmentLayout = findViewById(R.id.moreCallsFragmnetLayout);
        getFragments();
    }

    /**
     * Získání všech fragmentů
     */
    private void getFragments() {
        // The three fragments are declared in the layout and found by ID; the casts rely on those
        // IDs holding these types.
        FragmentManager fm = getFragmentManager();
        callFragment = (CallFragment) fm.findFragmentById(R.id.callFragmnet);
        videoFragment = (VideoCallFragment) fm.findFragmentById(R.id.videoFragment);
        moreCallsFragment = (MoreCallsFragment) fm.findFragmentById(R.id.moreCallsFragmnet);
    }

    /**
     * Kontrola jestli nějaký Dialog fragment se nemá ukázat
     */
    private void chceckDialogShow() {
        // Any old request dialog is closed first. A request the service still marks as pending on
        // a connected call is then shown again, for example one that came in while the activity
        // was paused.
        dismiDialogVideoRequest();

        PhonelixCall currentCall = serviceCommunicator.getCurrentCall();
        if (currentCall != null && currentCall.isConnected()) {
            if (serviceCommunicator.isIncomingRequestShowing()) {
                onIncomingVideoRequest();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display on only while this screen is in front; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        chceckDialogShow();
        PhonelixLinphoneManager.getInstance().addPhonelixLinphoneListener(this);
        // Registered after the dialog check and before setRightView. onPause sets it back to null,
        // so the service does not call into a paused activity.
        serviceCommunicator.setCallActivityServiceComuniator(this);
        setRightView();
        // The show methods do nothing when their layout is already visible. So for a layout kept
        // across a pause, the orientation listener or proximity sensor that onPause stopped has
        // to be started again here.
        if (isVideoLayoutVisible()) {
            enableOrientationListener();
        } else {
            startSensor();
        }
    }

    @Override
    protected void onPause() {
        // Undoes onResume in matching steps: screen flag, Linphone listener, proximity lock and
        // sensor, service callback and, for the video layout, the orientation listener.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PhonelixLinphoneManager.getInstance().removePhonelixLinphoneListener(this);
        stopOffingScreen();
        serviceCommunicator.setCallActivityServiceComuniator(null);
        if (isVideoLayoutVisible()) {
            disableOrientationListener();
        }
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory during call");
        // When memory runs low during video, the video is ended and the user is told why.
        if (isVideoLayoutVisible()) {
            endVideo();
            Toast.makeText(this, R.string.aplication_has_not_enought_memory_video_end, Toast.LENGTH_LONG).show();
        } else if (isMoreCallsLayoutVisible()) {

        }
    }

    /**
     * Returns true when camera permission is granted. Otherwise it explains with a toast, asks for
     * the permission and returns false, and the caller is expected to retry after the result.
     */
    private boolean checkCameraPermision() {
        if (!PhonelixPermision.checkCameraPermision(this)) {
            Toast.makeText(this, R.string.app_has_not_permision_for_camera, Toast.LENGTH_LONG).show();
            PhonelixPermision.requsetCameraPermision(this);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sensory
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events with a zero timestamp are ignored.
        if (event.timestamp == 0) {
            return;
        }

        // Near acquires the screen-off lock and far releases it, each only if not already in that
        // state. The lock exists while the listener is registered, because stopOffingScreen
        // unregisters before dropping it.
        if (isProximitySensorNearby(event)) {
            if (!screenWakeLock.isHeld()) {
                screenWakeLock.acquire();
            }
        } else {
            if (screenWakeLock.isHeld()) {
                screenWakeLock.release();
            }
        }
    }

    /**
     * The threshold 4.001 makes exactly 4 cm count as near. Sensors with a maximum range at or
     * below it only report near or far, so the maximum range becomes the threshold. With max 5, 3
     * is near (3 < 4.001). With max 1, 0 is near and 1 is far. With max 8, 8 is far.
     */
    public static Boolean isProximitySensorNearby(final SensorEvent event) {
        float threshold = 4.001f; // <= 4 cm is near
        float distanceInCm = event.values[0];
        float maxDistance = event.sensor.getMaximumRange();

        Log.d(TAG, "Proximity sensor report [" + distanceInCm + "] , for max range [" + maxDistance + "]");
        if (maxDistance <= threshold) {
            // Case binary 0/1 and short sensors
            threshold = maxDistance;
        }
        return distanceInCm < threshold;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void callStatusUpdate(final LinphoneCall call, final LinphoneCall.State state, @Nullable String message) {
        // The fragment gets the update on the calling thread; only the layout check below is
        // posted to the UI thread.
        currentFragmnet.callStatusUpdate(call, state, message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Picks the layout again after an update ends. Example: lastState CallUpdating and
                // a current state of StreamsRunning triggers setRightView. After
                // CallUpdatedByRemote it is redone unless the call is now
                // CallEarlyUpdatedByRemote.
                if ((lastState == LinphoneCall.State.CallUpdating && call.getState() != LinphoneCall.State.CallUpdating)
                        || (lastState == LinphoneCall.State.CallUpdatedByRemote && call.getState() != LinphoneCall.State.CallEarlyUpdatedByRemote)) {
                    setRightView();
                }
                // Stores the state passed in, not the call's current state.
                lastState = state;
            }
        });
    }

    @Override
    public void videoRequest() {
        // Posted to the main looper because the dialog has to be shown from the UI thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onIncomingVideoRequest();
            }
        });
    }

    @Override
    public void videoRequestAccepted() {
    }

    @Override
    public void videoRequestDecided() {
    }

    @Override
    public void videoEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Outside the single-call layout the user is told the video ended and video is
                // stopped on this side as well. Any pending request dialog is closed.
                if (!isCallLayoutVisible()) {
                    Toast.makeText(CallActivity.this, String.format(getString(R.string.end_video_call), serviceCommunicator.getNumber()), Toast.LENGTH_SHORT).show();
                    startVideo(false);
                }
                if (dialogVideoRequest != null && dialogVideoRequest.isVisible()) {
                    dismiDialogVideoRequest();
                }
            }
        });
    }

    @Override
    public void callEncryptionChanged(final LinphoneCall linphoneCall) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwarded on the UI thread so the fragment can redraw its encryption indicator.
                currentFragmnet.callEncryptionChanged(linphoneCall);
            }
        });
    }

    private void onIncomingVideoRequest() {
        showDialogVideoRequest();
    }

    private void showDialogVideoRequest() {
        // A new dialog is built each time with the remote number in its text and replaces the
        // field.
        dialogVideoRequest = new DialogVideoRequest(this);
        String text = String.format(getString(R.string.video_call_request), serviceCommunicator.getNumber());
        dialogVideoRequest.setInfoText(text);
        dialogVideoRequest.setListener(this);
        dialogVideoRequest.show();
    }

    private void dismiDialogVideoRequest() {
        // Dismisses only a dialog that exists and is visible, so calling it without one does
        // nothing.
        if (dialogVideoRequest != null && dialogVideoRequest.isVisible()) {
            Log.d(TAG, "dismiDialogVideoRequest");
            dialogVideoRequest.dismiss();
        }
    }


    /**
     * ---------------------------------
     * <p/>
     * Callbacky z dialogů
     */

    /**
     * zrtp
     */
    @Override
    public void onZrtpAcceptClick(LinphoneCall call) {
        // Dismisses the latest ZRTP dialog and reports acceptance (true) or rejection (false) for
        // the call the dialog was opened for.
        zrtpDialogRequest.dismiss();
        serviceCommunicator.zrtpKeyAccept(true, call);
    }

    @Override
    public void onZrtpDecideClick(LinphoneCall call) {
        zrtpDialogRequest.dismiss();
        serviceCommunicator.zrtpKeyAccept(false, call);
    }

    /**
     * Video
     */
    @Override
    public void onAcceptVideoClick() {
        // Without camera permission it only asks for it, leaving the service's pending-request
        // flag set. The 1004 permission result then sees that flag and calls this method again.
        // The dialog is dismissed on both paths.
        if (!PhonelixPermision.checkCameraPermision(this)) {
            PhonelixPermision.requsetCameraPermision(this);
        } else {
            serviceCommunicator.setIncomingRequestShowing(false);
            PhonelixLinphoneVideoConnection linphoneVideoConnection = PhonelixLinphoneVideoConnection.getInstance();
            LinphoneCall linphoneCall = serviceCommunicator.getCurrentCall().getLinphoneCall();
            // On success the video layout is shown at once; if the accept is cancelled, its
            // message is shown and the layout stays as it is.
            try {
                linphoneVideoConnection.acceptVideoRequest(linphoneCall);
                showVideoLayout();
            } catch (OperationCanceledException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        dialogVideoRequest.dismiss();
    }

    @Override
    public void onDecideVideoClick() {
        // Clears the pending flag first, so chceckDialogShow does not bring the request back on
        // resume.
        serviceCommunicator.setIncomingRequestShowing(false);
        LinphoneCall linphoneCall = serviceCommunicator.getCurrentCall().getLinphoneCall();
        PhonelixLinphoneVideoConnection linphoneVideoConnection = PhonelixLinphoneVideoConnection.getInstance();
        try {
            linphoneVideoConnection.decideVideoRequest(linphoneCall);
        } catch (OperationCanceledException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        dialogVideoRequest.dismiss();
    }


    @Override
    public void acceptCall() {
        // Without microphone permission it only asks; the 1003 result then calls this method again
        // or declines the call.
        if (!PhonelixPermision.checkMicrophonePermision(this)) {
            PhonelixPermision.requsetMicrophonePermision(this);
        } else {
            PhonelixCall currentCall = serviceCommunicator.getCurrentCall();
            if (!isFinishing()) {
                try {
                    // If the core refuses to accept the call, the user is told and the call is
                    // hung up.
                    serviceCommunicator.acceptCall(currentCall);
                } catch (LinphoneCoreException e) {
                    Toast.makeText(this, R.string.call_cannot_been_accepted, Toast.LENGTH_SHORT).show();
                    serviceCommunicator.hangUp(currentCall);
                }
                // Answering while another call exists switches to the more-calls layout.
                if (serviceCommunicator.moreCalls()) {
                    showMoreCallslayout();
                }
            }
        }
    }

    @Override
    public void declideCall() {
        // Ignored while finishing, like acceptCall, so a closing screen sends no decision to the
        // service.
        if (!isFinishing()) {
            serviceCommunicator.decideCall(serviceCommunicator.getCurrentCall());
        }
    }

    @Override
    public void onCallServiceNull() {
        finish();
    }

    @Override
    public boolean isVideoViewVisible() {
        // Checks the layout view itself rather than the type of currentFragmnet.
        return videoFragmentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hang up
     */
    public void hangUp(View view) {
        serviceCommunicator.hangUp(serviceCommunicator.getCurrentCall());
    }


    /**
     * -------------------------- Proxy sensor handling ---------------------------
     */
    private void startSensor() {
        // Keeps the default flag when the field lookup below fails.
        int field = 0x00000020;
        try {
            // falls back to the default value above when the field can't be read
            Field field2 = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            field = field2.getInt(null);
        } catch (Throwable ignored) {
        }
        // Releases any earlier lock and unregisters the listener before a new lock replaces the
        // static field. The lock is tagged with this activity's class name.
        stopOffingScreen();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        screenWakeLock = powerManager.newWakeLock(field, getLocalClassName());

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        light = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Both fields are null-checked, so it can be called before startSensor has ever run. Dropping
     * the lock makes the next startSensor create a new one.
     */
    private void stopOffingScreen() {
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        screenWakeLock = null;
    }

    /**
     * KeyBoard
     */
    private void setKeyBoard() {
        // Runs once after the first layout, when the keypad's height is known (it is 0 before), to
        // put it off-screen. Before Jelly Bean the listener has to be removed with the older
        // method name.
        keyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setDefaulKeyboardPosition();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    keyboardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    keyboardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // A downward swipe hides a shown keypad and an upward swipe shows a hidden one; swipes in
        // the direction the keypad is already in do nothing.
        gestureScanner = new GestureDetector(this, new KeyboardGesture(this) {
            @Override
            public void onPushDown() {
                if (isKeyBoarShow()) {
                    hideKeyboard();
                }
            }

            @Override
            public void onPushUp() {
                if (!isKeyBoarShow()) {
                    showKeyboard();
                }
            }
        });
        //scanner on touch
        main_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true so main_content takes the whole touch sequence and the detector
                // sees every event of the gesture.
                gestureScanner.onTouchEvent(event);
                return true;
            }
        });
    }

    private void setDefaulKeyboardPosition() {
        // Sets Y to the keypad's own height, which isKeyBoarShow treats as hidden. This is also
        // how showFragment resets the keypad on every layout switch.
        keyboardLayout.setY(keyboardLayout.getHeight());
        Log.d(TAG, "setDefaulKeyboardPosition: " + keyboardLayout.getY());
    }

    public void showKeyboard(View view) {
        // In the single-call layout the fragment is told first; the panel animates in every
        // layout.
        if (isCallLayoutVisible()) {
            ((CallFragment) (currentFragmnet)).showKeyboard();
        }
        showKeyboard();
    }

    public void hideKeyboard(View view) {
        if (isCallLayoutVisible()) {
            ((CallFragment) (currentFragmnet)).hideKeyboard();
        }
        hideKeyboard();
    }

    public boolean isKeyBoarShow() {
        // False when Y equals the keyboard height, the position set by setDefaulKeyboardPosition.
        // With a height of 600, Y 600 gives false and Y 0 gives true; the comparison is exact.
        return keyboardLayout.getY() != keyboardLayout.getHeight();
    }

    public void showKeyboard() {
        // Slides the panel to translation 0. getY includes the translation, so when the animation
        // ends isKeyBoarShow reads the new position.
        keyboardLayout.animate().translationY(0).setDuration(mShortAnimationDuration).start();
    }

    public void hideKeyboard() {
        keyboardLayout.animate().translationY(keyboardLayout.getHeight()).setDuration(mShortAnimationDuration).start();
    }

    /**
     * Orientation
     */
    private void initOrientationListener() {
        // Needs serviceCommunicator, so onCreate calls it only after checking the service is
        // present.
        localOrientationEventListener = new LocalOrientationEventListener(this, serviceCommunicator);
    }

    private void enableOrientationListener() {
        localOrientationEventListener.enable();
    }

    private void disableOrientationListener() {
        localOrientationEventListener.disable();
    }

}
