/*
 * Holds a flattened copy of a call-history Call so it can be passed between Android components as
 * a Parcelable. The Call constructor copies each value, turning the creation date into epoch
 * milliseconds and both prices into doubles. writeToParcel and the Parcel constructor then write
 * and read the same twelve values in the same order, and CREATOR is the entry point Android uses
 * to rebuild instances. The call direction crosses the parcel as a small int through a pair of
 * private mappers.
 */
package cz.branelix.android.phonelix.items;

import android.os.Parcel;
import android.os.Parcelable;

import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.callhistory.CallDirection;

public class PhonelixCall implements Parcelable {

    private CallDirection direction;
    private String name;
    /**
     * Creation time in epoch milliseconds, taken from the call's Date; getCreated returns this
     * number, not a Date.
     */
    private long time;
    private Integer talkingDuration;
    private String destination;
    private double price;

    private String originatingNumber;
    private String publishedCallerNumber;
    private String dialedNumber;
    private String answeringNumber;
    private double minutePrice;
    private Integer ringingDuration;

    /**
     * Copies every value from the call; getCreated, getPrice and getMinutePrice are dereferenced,
     * so the call must supply a creation date, a price and a minute price.
     */
    public PhonelixCall(Call call) {
        this.direction = call.getDirection();
        this.name = call.getName();
        this.time = call.getCreated().getTime();
        this.talkingDuration = call.getTalkingDuration();
        this.destination = call.getDestination();
        this.price = call.getPrice().doubleValue();
        this.originatingNumber = call.getOriginatingNumber();
        this.publishedCallerNumber = call.getPublishedCallerNumber();
        this.dialedNumber = call.getDialedNumber();
        this.answeringNumber = call.getAnsweringNumber();
        this.minutePrice = call.getMinutePrice().doubleValue();
        this.ringingDuration = call.getRingingDuration();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reordering either method without the other shifts every later value.
     */
    protected PhonelixCall(Parcel in) {
        this.direction = unParcelableCallDirection(in.readInt());
        this.name = in.readString();
        this.time = in.readLong();
        // readInt returns a primitive that is autoboxed into the Integer field.
        this.talkingDuration = in.readInt();
        this.destination = in.readString();
        this.price = in.readDouble();
        this.originatingNumber = in.readString();
        this.publishedCallerNumber = in.readString();
        this.dialedNumber = in.readString();
        this.answeringNumber =  in.readString();
        this.minutePrice = in.readDouble();
        this.ringingDuration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Direction goes first as 0, 1 or 2 and is decoded by unParcelableCallDirection in the
        // Parcel constructor.
        dest.writeInt(parcelableCallDirection(direction));
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeInt(talkingDuration);
        dest.writeString(destination);
        dest.writeDouble(price);
        dest.writeString(originatingNumber);
        dest.writeString(publishedCallerNumber);
        dest.writeString(dialedNumber);
        dest.writeString(answeringNumber);
        dest.writeDouble(minutePrice);
        dest.writeInt(ringingDuration);
    }

    /**
     * Android looks up this static field by name to rebuild single instances and arrays of them
     * from a Parcel.
     */
    public static final Creator<PhonelixCall> CREATOR = new Creator<PhonelixCall>() {
        @Override
        public PhonelixCall createFromParcel(Parcel in) {
            return new PhonelixCall(in);
        }

        @Override
        public PhonelixCall[] newArray(int size) {
            return new PhonelixCall[size];
        }

    };

    /**
     * Inverse of parcelableCallDirection: 0 gives INCOMING, 1 gives OUTGOING, and any other value,
     * including the 2 written for every other direction, gives FORWARD.
     */
    private CallDirection unParcelableCallDirection(int direction) {
        CallDirection callDirection;
        switch (direction) {
            case 0 :
                callDirection = CallDirection.INCOMING;
                break;
            case 1 :
                callDirection = CallDirection.OUTGOING;
                break;
            default:
                callDirection = CallDirection.FORWARD;
        }

        return callDirection;
    }

    /**
     * Maps INCOMING to 0, OUTGOING to 1 and any other constant to 2; switching on a null enum
     * throws NullPointerException.
     */
    private int parcelableCallDirection(CallDirection direction) {
        int callDirection;
        switch (direction) {
            case INCOMING :
                callDirection = 0;
                break;
            case OUTGOING :
                callDirection = 1;
                break;
            default:
                callDirection = 2;
        }
        return callDirection;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public String getName() {
        return name;
    }

    public long getCreated() {
        return time;
    }

    public Integer getTalkingDuration() {
        return talkingDuration;
    }

    public String getDestination() {
        return destination;
    }

    public double getPrice() {
        return price;
    }

    public String getOriginatingNumber() {
        return originatingNumber;
    }

    public String getPublishedCallerNumber() {
        return publishedCallerNumber;
    }

    public String getDialedNumber() {
        return dialedNumber;
    }

    public String getAnsweringNumber() {
        return answeringNumber;
    }

    public double getMinutePrice() {
        return minutePrice;
    }

    public Integer getRingingDuration() {
        return ringingDuration;
    }
}
