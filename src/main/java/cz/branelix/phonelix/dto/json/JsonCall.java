/*
 * Mutable, Serializable bean implementing Call: each property has a private field, a getter that
 * returns it unchanged and a setter that replaces it. With only the implicit no-arg constructor,
 * an instance starts empty and is filled through the setters, and any property not set stays null.
 */
package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.callhistory.CallDirection;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class JsonCall implements Call, Serializable {
    private CallDirection direction;
    private String name;
    private Date created;
    /**
     * Integer rather than int, so a missing duration stays null instead of becoming 0; callers
     * that unbox it must check for null first.
     */
    private Integer talkingDuration;
    private String destination;
    /**
     * Returned exactly as set; Call documents that the price is null for SIP-to-SIP calls, so
     * readers of this field must handle null.
     */
    private BigDecimal price;
    private String originatingNumber;
    /**
     * Kept apart from originatingNumber; Call documents it as present only when the call involves
     * two SIP numbers.
     */
    private String publishedCallerNumber;
    private String dialedNumber;
    private String answeringNumber;
    /**
     * Call gives no null rule for minutePrice, but as a BigDecimal field it is null until
     * setMinutePrice is called.
     */
    private BigDecimal minutePrice;
    /**
     * Integer like talkingDuration, so an unknown ringing time can stay null.
     */
    private Integer ringingDuration;

    @Override
    public CallDirection getDirection() {
        return direction;
    }

    public void setDirection(CallDirection direction) {
        this.direction = direction;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public Integer getTalkingDuration() {
        return talkingDuration;
    }

    public void setTalkingDuration(Integer talkingDuration) {
        this.talkingDuration = talkingDuration;
    }

    @Override
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @Override
    public String getOriginatingNumber() {
        return originatingNumber;
    }

    public void setOriginatingNumber(String originatingNumber) {
        this.originatingNumber = originatingNumber;
    }

    @Override
    public String getPublishedCallerNumber() {
        return publishedCallerNumber;
    }

    public void setPublishedCallerNumber(String publishedCallerNumber) {
        this.publishedCallerNumber = publishedCallerNumber;
    }

    @Override
    public String getDialedNumber() {
        return dialedNumber;
    }

    public void setDialedNumber(String dialedNumber) {
        this.dialedNumber = dialedNumber;
    }

    @Override
    public String getAnsweringNumber() {
        return answeringNumber;
    }

    public void setAnsweringNumber(String answeringNumber) {
        this.answeringNumber = answeringNumber;
    }

    @Override
    public BigDecimal getMinutePrice() {
        return minutePrice;
    }

    public void setMinutePrice(BigDecimal minutePrice) {
        this.minutePrice = minutePrice;
    }

    @Override
    public Integer getRingingDuration() {
        return ringingDuration;
    }

    public void setRingingDuration(Integer ringingDuration) {
        this.ringingDuration = ringingDuration;
    }
}
