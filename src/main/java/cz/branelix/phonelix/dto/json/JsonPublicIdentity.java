/*
 * Serializable bean implementing PublicIdentity, the type SipService.getPublicIdentity returns,
 * holding a public number and a CLIP number.
 */
package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.sip.PublicIdentity;

import java.io.Serializable;

public class JsonPublicIdentity implements PublicIdentity, Serializable {
    private String publicNumber;
    private String clipNumber;

    /**
     * The empty constructor leaves both numbers null for setter-based filling; the two-argument
     * constructor sets both at once without checks.
     */
    public JsonPublicIdentity() {
    }

    public JsonPublicIdentity(String publicNumber, String clipNumber) {
        this.publicNumber = publicNumber;
        this.clipNumber = clipNumber;
    }

    @Override
    public String getPublicNumber() {
        return publicNumber;
    }

    public void setPublicNumber(String publicNumber) {
        this.publicNumber = publicNumber;
    }

    @Override
    public String getClipNumber() {
        return clipNumber;
    }

    public void setClipNumber(String clipNumber) {
        this.clipNumber = clipNumber;
    }
}
