/*
 * Contract between the call screens and the background call service. Fragments and the activity
 * attach through it. It covers audio routing (mute, speaker, Bluetooth, mic gain), the list of
 * calls and which one is current, keypad characters, hold, hang-up, accept and decide, and ZRTP
 * key confirmation. It also covers video control: windows, camera choice and size. Rotation
 * changes arrive through onRotationChange from LocalOrientationEventListener.
 */
package cz.branelix.android.phonelix.call.background;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.SurfaceView;

import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.activity.CallActivityServiceComunicator;
import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperServiceComunicator;

import java.util.ArrayList;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public interface CallServiceCommunicator {
    /**
     * Fragment communicators are added and removed as a pair through these two methods.
     */
    void addFragmentCommunicator(CallFragmentSuperServiceComunicator callFragmentSuperServiceComunicator);

    void removeFragmentCommunicator(final CallFragmentSuperServiceComunicator callFragmentSuperServiceComunicator);

    void muteMic(boolean b);

    boolean isMuteMic();

    void onKeyBoardClick(char cr);

    void hangUp(final PhonelixCall currentCall);

    public boolean isSpeakerOn();
    public void speakerOn(boolean on);

    public boolean isBlueToothHandFreeUse();
    /**
     * Returns a boolean, unlike speakerOn, which returns nothing.
     */
    public boolean useBlouToothHandFree(boolean use);
    public boolean isBlueToothHandFreeAvaible();

    /**
     * The UI picks calls by list index: getCallPosition maps a LinphoneCall to that index, and
     * setCurrentCall takes an index.
     */
    public ArrayList<PhonelixCall> getCalls();
    public PhonelixCall getCurrentCall();
    public boolean moreCalls();
    public void setCurrentCall(int position);
    public int getCallPosition(final LinphoneCall call);

    public String getLocalNumber();
    public String getNumber();

    /**
     * Takes the LinphoneCall explicitly rather than using the current call.
     */
    public void zrtpKeyAccept(boolean b, final LinphoneCall currentLinphoneCall);

    public void pauseCall(final LinphoneCall currentLinphoneCall, final boolean pause);

    public void endOthersCall();

    void setCallActivityServiceComuniator(CallActivityServiceComunicator callActivityServiceComuniator);

    /**
     * Receives 0, 90, 180 or 270, and only when the quadrant has changed.
     */
    public void onRotationChange(int newAngle);

    boolean isIncomingRequestShowing();
    void setIncomingRequestShowing(final boolean incomingRequestShowing);

    //nastaveni hlasitosti
    void setMicGain(final float micGain);

    //video
    public VideoSize getCurrentVideoSize();
    public void setVideoSize(final LinphoneCall call, final VideoSize vsize);

    public boolean isVideoRunning();
    /**
     * Both window setters are annotated to accept null.
     */
    public void setVideoWindow(@Nullable final AndroidVideoWindowImpl androidVideoWindow);
    public void setPreviewWindow(@Nullable final SurfaceView previewWindow);

    public void startVideo(final LinphoneCall call, final boolean video);

    /**
     * changeCam declares a checked Exception, so every caller must handle or rethrow it.
     */
    public void changeCam(final LinphoneCall call, final boolean b) throws Exception;
    void enableCamera(final LinphoneCall call, final boolean b);
    public boolean isEmergencyCall();
    public boolean hasFrontCam();
    public boolean isFrontCamUse();

    public boolean isCurrentCallPause();
    public boolean isCurrentCallEnd();

    @UiThread
    public boolean isEnoughtForVideoCall(final PhonelixCall call);

    public LinphoneCore.MediaEncryption getMediaEncryption();

    /**
     * acceptCall may throw LinphoneCoreException, while decideCall declares no checked exception.
     */
    public void acceptCall(final PhonelixCall call) throws LinphoneCoreException;
    public void decideCall(final PhonelixCall call);
}
