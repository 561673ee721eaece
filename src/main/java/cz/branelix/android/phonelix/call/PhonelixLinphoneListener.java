/*
 * Callback contract for Linphone call events: state changes with an optional message, encryption
 * changes, and four argument-less video-request notifications.
 */
package cz.branelix.android.phonelix.call;

import android.support.annotation.Nullable;

import org.linphone.core.LinphoneCall;

public interface PhonelixLinphoneListener {
    void callStatusUpdate(LinphoneCall call, LinphoneCall.State state, @Nullable String message);
    void callEncryptionChanged(LinphoneCall call);
    void videoRequest();
    void videoEnd();
    void videoRequestAccepted();
    void videoRequestDecided();
}
