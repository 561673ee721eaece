package cz.branelix.phonelix.callhistory;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Read-only call record. Durations are boxed Integers and may be null, so check before unboxing.
 * Prices are null for SIP-to-SIP calls.
 */
public interface Call {
    CallDirection getDirection();

    String getName();

    Date getCreated();

    Integer getTalkingDuration();

    String getDestination();

    /**
     * Vracena, pouze v pripade jsou-li ve volani dve cisla SIP
     */
    String getPublishedCallerNumber();

    String getOriginatingNumber();

    String getDialedNumber();

    String getAnsweringNumber();

    /**
     * Vracena, predpoklad kdyz se v telefonu SIP a PSTN cislo. V pripade volani SIP<->SIP vracen null
     */
    BigDecimal getPrice();

    BigDecimal getMinutePrice();

    Integer getRingingDuration();
}
