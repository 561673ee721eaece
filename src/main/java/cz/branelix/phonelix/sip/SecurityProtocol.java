/*
 * Seven SIP security settings: insecure, or SDES, DTLS or ZRTP, each in a strict or an optimistic
 * form.
 */
package cz.branelix.phonelix.sip;

public enum SecurityProtocol {
    INSECURE,
    SDES_OPTIMISTIC,
    SDES_STRICT,
    DTLS_OPTIMISTIC,
    DTLS_STRICT,
    ZRTP_STRICT,
    ZRTP_OPTIMISTIC;
}
