/*
 * Read-only pair of a CLIP number and a public number.
 */
package cz.branelix.phonelix.sip;

public interface PublicIdentity {
    String getClipNumber();

    String getPublicNumber();
}
