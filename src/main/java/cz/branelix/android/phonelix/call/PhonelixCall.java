/*
 * Mutable holder for one call's data: the wrapped Linphone call, name, number, photo ID, local
 * number, start time and type. It also carries flags for starting as video and for the connected,
 * ringing and selected states. Values go in and out through plain accessors with no validation.
 * Duration is the only value read live from the wrapped call.
 */
package cz.branelix.android.phonelix.call;

import org.linphone.core.LinphoneCall;

public class PhonelixCall {
    /**
     * Null until setCall is invoked, and getDuration dereferences it, so setCall has to come
     * first.
     */
    private LinphoneCall call;
    private String name;
    private String number;
    private String photoID;
    /**
     * Set by LoadLocalNumberTask, and left unchanged when that lookup fails.
     */
    private String localNumber;
    /**
     * Zero until setCallStartTime is called, and the unit is whatever the caller stores.
     */
    private long callStartTime;
    /**
     * Null until setType, then one of the four PhonelixCallTypes values.
     */
    private PhonelixCallTypes type;
    private boolean starAsVideoCall = false;
    private boolean isConnected = false;
    private boolean isRinging = false;
    private boolean isSelected = false;

    public void setCall(LinphoneCall call) {
        this.call = call;
    }

    public LinphoneCall getLinphoneCall() {
        return call;
    }

    /**
     * Delegates to the wrapped LinphoneCall on every read and keeps no cached copy.
     */
    public int getDuration() {
        return call.getDuration();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getPhotoID() {
        return photoID;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public void setType(PhonelixCallTypes type) {
        this.type = type;
    }

    public PhonelixCallTypes getType() {
        return type;
    }

    public void setStarAsVideoCall(boolean starAsVideoCall) {
        this.starAsVideoCall = starAsVideoCall;
    }

    public boolean isStarAsVideoCall() {
        return starAsVideoCall;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setRinging(boolean isRinging) {
        this.isRinging = isRinging;
    }

    public boolean isRinging() {
        return isRinging;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
