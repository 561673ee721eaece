/*
 * Tracks video being switched on or off during a Linphone call and tells the manager's listeners
 * about it. The caller feeds each call through callStatsUpdated, which first checks for a remote
 * update that adds or removes video. It then checks whether an update started on this side has
 * finished, using the state stored from the previous call. Other code sets startByThisSide and
 * endByThisSide before sending its own update, and both are cleared when that update leaves
 * CallUpdating. Incoming requests are answered with acceptVideoRequest or decideVideoRequest,
 * which accept the remote update with video on or off.
 */
package cz.branelix.android.phonelix.sip;

import android.content.Context;
import android.support.v4.os.OperationCanceledException;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.PhonelixLinphoneListener;

import java.util.ArrayList;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Log;

public class PhonelixLinphoneVideoConnection {
    private static final String TAG = "PhonelixLinphoneVideoConnection";
    private static PhonelixLinphoneVideoConnection videoConnection;

    /**
     * Starts at Idle so the first update can never look like the end of a CallUpdating phase.
     */
    private LinphoneCall.State lastState = LinphoneCall.State.Idle;

    /**
     * Set by outside code to mark that this side started or ended video; read and reset in
     * checkVideoRequestAnfer.
     */
    public boolean endByThisSide = false;
    public boolean startByThisSide = false;

    /**
     * Each construction replaces the static instance, and getInstance returns null until one
     * exists.
     */
    public PhonelixLinphoneVideoConnection() {
        videoConnection = this;
    }

    public static PhonelixLinphoneVideoConnection getInstance() {
        return videoConnection;
    }

    /* ------------------------- Video connection resolving ------------------------- */

    public void acceptVideoRequest(LinphoneCall call) {
        acceptVideoRequest(call, true);
    }

    public void decideVideoRequest(LinphoneCall call) {
        // Passes false, so the remote update is accepted with video disabled.
        acceptVideoRequest(call, false);
    }


    private void acceptVideoRequest(LinphoneCall call, boolean decideRequest) {
        LinphoneCore lc = getLinphoneCore();
        // The support check comes before the null check, so an unsupported device throws even for
        // a null call.
        if (!lc.isVideoSupported()) {
            throw new OperationCanceledException(getContext().getString(R.string.your_device_not_support_video));
        }
        if (call != null) {
            LinphoneCallParams params = lc.createCallParams(call);
            if (decideRequest) {
                params.setVideoEnabled(true);
                // When video is turned on, the speaker is enabled and the manager's echo setting
                // is refreshed before the update is accepted.
                lc.enableSpeaker(true);
                PhonelixLinphoneManager.getInstance().updateEcho();
            } else {
                params.setVideoEnabled(false);
            }
            try {
                lc.acceptCallUpdate(call, params);
            } catch (LinphoneCoreException e) {
                Log.e(TAG, "acceptVideoRequest error", e);
                // Core failures are logged and rethrown as OperationCanceledException with a
                // localized message, the same type as in the unsupported case, so callers can
                // handle both alike.
                throw new OperationCanceledException(getContext().getString(R.string.operation_failed));
            }
        }
    }

    /* ------------------------- Video connection notify ------------------------- */

    private LinphoneCore getLinphoneCore() {
        return PhonelixLinphoneManager.getInstance().getLinphoneCore();
    }

    private Context getContext() {
        return PhonelixLinphoneManager.getInstance().mContext;
    }

    private ArrayList<PhonelixLinphoneListener> getPhonelixListeners() {
        return PhonelixLinphoneManager.getInstance().getPhonelixLinphoneListeners();
    }

    private void videoRequest() {
        // The listener list is fetched from the manager again for the loop, and the null check
        // covers the case where the manager has no list.
        if (getPhonelixListeners() != null) {
            for (PhonelixLinphoneListener listener : getPhonelixListeners()) {
                listener.videoRequest();
            }
        }
    }

    private void videoEnd() {
        if (getPhonelixListeners() != null) {
            for (PhonelixLinphoneListener listener : getPhonelixListeners()) {
                listener.videoEnd();
            }
        }
    }


    private void videoRequestAccepted() {
        if (getPhonelixListeners() != null) {
            for (PhonelixLinphoneListener listener : getPhonelixListeners()) {
                listener.videoRequestAccepted();
            }
        }
    }

    private void videoRequestDecided() {
        if (getPhonelixListeners() != null) {
            for (PhonelixLinphoneListener listener : getPhonelixListeners()) {
                listener.videoRequestDecided();
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */

    public void callStatsUpdated(LinphoneCall call) {
        LinphoneCall.State state = call.getState();
        checkVideoByOtherSide(call, state);
        // Must run before lastState is updated, because it compares the new state with the
        // previous one.
        checkVideoRequestAnfer(call, state);
        lastState = state;
    }

    /* ------------------------------------------------------------------------------------------ */

    private void checkVideoByOtherSide(LinphoneCall call, LinphoneCall.State state) {
        if (state == LinphoneCall.State.CallUpdatedByRemote) {
            // Video on locally but off remotely means the remote side ended video; off locally but
            // on remotely means it is asking for video.
            if (call.getCurrentParams().getVideoEnabled() && !call.getRemoteParams().getVideoEnabled()) {
                videoEnd();
            } else if (!call.getCurrentParams().getVideoEnabled() && call.getRemoteParams().getVideoEnabled()) {
                videoRequest();
            }
        }
    }

    private void checkVideoRequestAnfer(LinphoneCall call, LinphoneCall.State state) {
        // Acts only on the transition out of CallUpdating, for example CallUpdating followed by
        // StreamsRunning.
        if (lastState == LinphoneCall.State.CallUpdating &&
                state != LinphoneCall.State.CallUpdating) {
            // Remote video still off after a request started here, with no end started here, is
            // reported through videoRequestDecided; video on at both ends is reported as accepted.
            if (startByThisSide && !call.getRemoteParams().getVideoEnabled() && !endByThisSide) {
                videoRequestDecided();
            } else if (startByThisSide && call.getCurrentParams().getVideoEnabled() && call.getRemoteParams().getVideoEnabled()) {
                videoRequestAccepted();
            }
            // Both flags are cleared on every exit from CallUpdating, whichever listener call was
            // made.
            startByThisSide = false;
            endByThisSide = false;
        }
    }
}
