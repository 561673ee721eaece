/*
 * Holds one call-log entry and the static helpers that build, label and group such entries.
 * convertToCallRecord turns an API Call into a record by picking the number from the direction and
 * mapping the direction to an Android CallLog type. The type then drives the label and icon
 * lookups. canBeStack decides whether two records may merge into one list item; a merged item
 * counts its calls in callInStuck and keeps their ids in stuckedIds. Parceling writes the base
 * fields first and then four call fields, in the order the Parcel constructor reads them.
 */
package cz.branelix.android.phonelix.items.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;

import cz.branelix.android.phonelix.R;
import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.callhistory.CallDirection;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Model of the record of the call
 */

public class CallRecord extends Record {
    private static final String HIDDEN_NUMBER = "-1";
    public static final Parcelable.Creator<CallRecord> CREATOR = new Parcelable.Creator<CallRecord>() {
        public CallRecord createFromParcel(Parcel parcel) {
            return new CallRecord(parcel);
        }

        public CallRecord[] newArray(int size) {
            return new CallRecord[size];
        }
    };
    private Call callData;
    private Integer idToDownloandl;
    /**
     * Number of calls merged into this item; a fresh record starts at 1 for itself.
     */
    private int callInStuck = 1;
    /**
     * Ids of every call merged into this item; setId puts the record's own id here first.
     */
    private ArrayList<Integer> stuckedIds = new ArrayList<>();
    private String number;
    private Integer duration;
    /**
     * Time of the newest call in the stack; setTime keeps it equal to the base time until it is
     * set on its own.
     */
    private long lastTimeInStack;


    public CallRecord(){
    }


    /**
     * Reads in exactly the order writeToParcel writes: base fields, then number, duration, stack
     * count and last stack time.
     */
    protected CallRecord(Parcel in) {
        super(in);
        this.number = in.readString();
        this.duration = in.readInt();
        this.callInStuck = in.readInt();
        this.lastTimeInStack = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class must go first so that Record(Parcel) reads its own fields before this
        // class reads the rest.
        super.writeToParcel(dest, flags);
        dest.writeString(this.number);
        dest.writeInt(this.duration);
        dest.writeInt(this.callInStuck);
        dest.writeLong(this.lastTimeInStack);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void setTime(long time) {
        // Also resets the stack time, so a new record's stack time starts at its own call time.
        super.setTime(time);
        setLastTimeInStack(time);
    }

    public void setNumber(String number){
        this.number = number;
    }

    public String getNumber(){
        return number;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setCallInStuck(int quantity) {
        callInStuck = quantity;
    }

    public int getCallInStuck() {
        return callInStuck;
    }

    public void setId(Integer id){
        // The id is also added to the stack ids, so the list always begins with the record's own
        // id; merged calls add theirs through addCallStuckId.
        super.setId(id);
        addCallStuckId(id);
    }

    /**
     * Stored the identitfy numbers of the stuck calls
     */
    public void addCallStuckId(int id){
        stuckedIds.add(id);
    }

    public ArrayList<Integer> getStuckedIds(){
        return stuckedIds;
    }

    public void setLastTimeInStack(long time){
        lastTimeInStack = time;
    }

    public long getLastTimeInStack(){
        return lastTimeInStack;
    }

    public void setIdToDownloandl(Integer id){
        idToDownloandl = id;
    }

    public Integer getIdToDownloandl(){
        return idToDownloandl;
    }


    public static CallRecord convertToCallRecord(final Call call) {
        CallRecord callRecord = new CallRecord();
        // Builds the record from the API call; an unsupported direction throws
        // UnsupportedOperationException from the type conversion and no record is returned.
        callRecord.setDuration(call.getTalkingDuration());
        callRecord.setNumber(getCallNumber(call));
        callRecord.setTime(call.getCreated().getTime());
        callRecord.setType(convertOnlineCallTypeToAndroidCallType(call));
        return callRecord;
    }

    /**
     * Convert the call direction from the API to the Android call type
     */
    public static int convertOnlineCallTypeToAndroidCallType(final Call call) {
        int androidCallType = CallLog.Calls.INCOMING_TYPE;
        CallDirection callDirection = call.getDirection();
        switch (callDirection) {
            // A forwarded call is treated as incoming, so it gets the same label and icon as an
            // incoming call.
            case FORWARD:
            case INCOMING:
                androidCallType = CallLog.Calls.INCOMING_TYPE;
                break;
            case OUTGOING:
                androidCallType = CallLog.Calls.OUTGOING_TYPE;
                break;
            // Every direction not listed throws, so the INCOMING_TYPE start value is only a
            // placeholder and is never returned for an unknown direction.
            default:
                throw new UnsupportedOperationException("Unknow call type");
        }

        return androidCallType;
    }

    /**
     * Retrive number from a record.
     * @param call Call for reading data.
     */
    public static String getCallNumber(final Call call){
        // Outgoing calls use the number that was dialled; every other direction uses the caller's
        // published number.
        return (call.getDirection() == CallDirection.OUTGOING) ? call.getDialedNumber()
                : call.getPublishedCallerNumber();
    }

    /**
     * Maps a CallLog type to its localized resource label; any other type gives null.
     */
    public static String convertCallTypeToString(final Context context, int type){
        String typeOfCall = null;
        switch (type){
            case CallLog.Calls.INCOMING_TYPE:
                typeOfCall = context.getString(R.string.incoming_calls);
                break;
            case CallLog.Calls.MISSED_TYPE:
                typeOfCall = context.getString(R.string.missed_calls);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                typeOfCall = context.getString(R.string.outcoming_calls);
                break;
        }
        return typeOfCall;
    }


    /**
     * Convert the call type to the Czech translation
     */
    public static String convertCallTypeToString(final Context context, int type, boolean translate){
        String typeOfCall = null;
        // The hard-coded labels are used only when translation is asked for and the default
        // locale's language is "cs"; in that branch an unlisted type gives null.
        if(translate && isCurrentLanguageCzech()){
            switch (type){
                case CallLog.Calls.INCOMING_TYPE:
                    typeOfCall = "Příchozích hovorů";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    typeOfCall = "Zmeškaných hovorů";
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    typeOfCall = "Odchozích hovorů";
                    break;
            }
        }
        else{
            // Otherwise falls back to the resource labels, which also give null for an unlisted
            // type.
            typeOfCall = convertCallTypeToString(context, type);
        }
        return typeOfCall;
    }

    /**
     * Look at, if the current language is czech
     */
    private static boolean isCurrentLanguageCzech(){
        return Locale.getDefault().getLanguage().equals("cs");
    }



    /**
     * Picks the icon for a CallLog type; any other type gives null.
     */
    public static Drawable convertCallTypeToDrawable(final Context context, int type){
        Drawable drawable = null;
        switch (type){
            case CallLog.Calls.INCOMING_TYPE:
                drawable = ContextCompat.getDrawable(context, R.drawable.phone_red);
                break;
            case CallLog.Calls.MISSED_TYPE:
                drawable = ContextCompat.getDrawable(context, R.drawable.hang_up);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                drawable = ContextCompat.getDrawable(context, R.drawable.phone_green);
                break;
        }
        return drawable;
    }

    /**
     * Here I look at if two calls can be stacked in one item
     */
    public static boolean canBeStack(CallRecord record1, CallRecord record2){
        if(record1 == null || record2 == null){
            return false;
        }
        String number1 = HIDDEN_NUMBER;
        String number2 = HIDDEN_NUMBER;

        try {
            // A null number is replaced by the hidden-number marker, so comparing two hidden calls
            // can't throw and they still count as the same number.
            number1 = record1.getNumber() != null ? record1.getNumber() : HIDDEN_NUMBER;
        }
        catch (Exception e) {
            //do nothing
        }

        try {
            number2 = record2.getNumber() != null ? record2.getNumber() : HIDDEN_NUMBER;
        }
        catch (Exception e) {
            //do nothing
        }

        int type1 = record1.getType();
        int type2 = record2.getType();
        // The absolute difference is used, so the order of the two records doesn't matter.
        long diff = Math.abs(record1.getTime() - record2.getTime());
        // calls at most five hours apart can be stacked
        if(number1.equals(number2) && type1 == type2 && diff <= 18000000L){
            return true;
        }
        return false;
    }


}
