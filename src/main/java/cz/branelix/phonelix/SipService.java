/*
 * Declares SIP account queries and settings for a token. Every method except getPstnNumbers and
 * getInternalNumbers also takes the SIP account password. The calls cover the account itself, its
 * CLIP number and CLIP and CLIR state, its public identity, and the current and available security
 * protocols.
 */
package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.sip.PublicIdentity;
import cz.branelix.phonelix.sip.SecurityProtocol;
import cz.branelix.phonelix.sip.SipAccount;

import java.util.List;

public interface SipService {

    SipAccount getSipAccount(OAuthToken token, final String sipAccountPassword);

    List<String> getPstnNumbers(OAuthToken token);

    List<String> getInternalNumbers(OAuthToken token);

    void setClipNumber(OAuthToken token, final String sipAccountPassword, final String clipNumber);

    void removeClipNumber(OAuthToken token, final String sipAccountPassword);

    boolean isClipActive(OAuthToken token, final String sipAccountPassword);

    boolean isClirActive(OAuthToken token, final String sipAccountPassword);

    PublicIdentity getPublicIdentity(OAuthToken token, final String sipAccountPassword);

    SecurityProtocol getSipSecurity(OAuthToken token, final String sipAccountPassword);

    List<SecurityProtocol> getAvailableSipSecurity(OAuthToken token, final String sipAccountPassword);

    void setSipSecurity(OAuthToken token, final String sipAccountPassword, final SecurityProtocol securityProtocol);
}
