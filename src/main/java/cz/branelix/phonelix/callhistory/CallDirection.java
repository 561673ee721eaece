/*
 * Direction of a call record, as reported by Call.getDirection.
 */
package cz.branelix.phonelix.callhistory;

public enum CallDirection {
    INCOMING, OUTGOING, FORWARD
}
