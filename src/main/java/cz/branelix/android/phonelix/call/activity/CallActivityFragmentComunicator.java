/*
 * Callbacks for ZRTP authentication failure, video view visibility, acceptCall, declideCall and a
 * null call service.
 */
package cz.branelix.android.phonelix.call.activity;

public interface CallActivityFragmentComunicator {
    void onZrtpNotAuthentication();
    boolean isVideoViewVisible();
    void acceptCall();
    void declideCall();
    void onCallServiceNull();
}
