/*
 * Given to CallServiceCommunicator.setCallActivityServiceComuniator so it can finish the activity
 * and report status or number changes.
 */
package cz.branelix.android.phonelix.call.activity;

public interface CallActivityServiceComunicator{
    void finishActivity();

    void statusUpdate();
    void callNumberChanged();
}
