/*
 * Four categories a PhonelixCall can hold through setType: incoming, outgoing, missed and decided.
 */
package cz.branelix.android.phonelix.call;

public enum PhonelixCallTypes {
    INCOMING_CALL,
    OUTGOING_CALL,
    MISSED_CALL,
    DECIDED_CALL
}
