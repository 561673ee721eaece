/*
 * Implements SipService by turning each call into an HTTP request under the /sip prefix, sent with
 * the caller's OAuth token through the oAuthRestTemplate inherited from AbstractRestService. Reads
 * use getForObject and map the response onto a JSON DTO, a list, an enum or a Boolean, while
 * changes use put. The methods keep no state of their own, so they can be called in any order.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.SipService;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.dto.json.JsonPublicIdentity;
import cz.branelix.phonelix.dto.json.JsonSipAccount;
import cz.branelix.phonelix.sip.PublicIdentity;
import cz.branelix.phonelix.sip.SecurityProtocol;
import cz.branelix.phonelix.sip.SipAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

public class RestSipService extends AbstractRestService implements SipService {

    /**
     * Prepended to every endpoint path below, so changing it moves all SIP endpoints at once.
     */
    private static final String SERVICE_PREFIX = "/sip";

    public RestSipService(OAuthRestTemplate oAuthRestTemplate) {
        super(oAuthRestTemplate);
    }

    @Override
    public SipAccount getSipAccount(OAuthToken oAuthToken, String internalNumber) {
        final String url = SERVICE_PREFIX + "/account/{sipPhoneNumber}";
        // The internal number is passed for the {sipPhoneNumber} placeholder, and the body is read
        // as JsonSipAccount, which is returned as a SipAccount.
        return oAuthRestTemplate.getForObject(oAuthToken, url, JsonSipAccount.class, internalNumber);
    }

    @Override
    public List<String> getInternalNumbers(OAuthToken oAuthToken) {
        final String url = SERVICE_PREFIX + "/numbers";
        return oAuthRestTemplate.getForObject(oAuthToken, url, List.class);
    }

    @Override
    public PublicIdentity getPublicIdentity(OAuthToken oAuthToken, String internalNumber) {
        final String url = SERVICE_PREFIX + "/publicIdentity/{internalNumber}";
        return oAuthRestTemplate.getForObject(oAuthToken, url, JsonPublicIdentity.class, internalNumber);
    }

    @Override
    public List<String> getPstnNumbers(OAuthToken oAuthToken) {
        final String url = SERVICE_PREFIX + "/pstn/numbers";
        return oAuthRestTemplate.getForObject(oAuthToken, url, List.class);
    }

    @Override
    public void setClipNumber(OAuthToken oAuthToken, String internalNumber, String clipNumber) {
        final String url = SERVICE_PREFIX + "/clip/{internalNumber}";

        // The CLIP number travels in the request body as a one-entry map under the key clipNumber,
        // while the internal number fills the URL path.
        Map<String, String> data = new HashMap<String, String>();
        data.put("clipNumber", clipNumber);

        oAuthRestTemplate.put(oAuthToken, url, data, internalNumber);
    }

    @Override
    public void removeClipNumber(OAuthToken oAuthToken, String internalNumber) {
        final String url = SERVICE_PREFIX + "/unclip/{internalNumber}";
        // Uses /unclip with a null body, because the path alone identifies the number whose CLIP
        // setting is cleared.
        oAuthRestTemplate.put(oAuthToken, url, null, internalNumber);
    }

    @Override
    public void setSipSecurity(OAuthToken oAuthToken, String callerInternalNumber, SecurityProtocol protocol) {
        final String url = SERVICE_PREFIX + "/security/{callerInternalNumber}/{protocol}";
        // The two path placeholders are filled in order: first the caller's internal number, then
        // the protocol constant.
        oAuthRestTemplate.put(oAuthToken, url, null, callerInternalNumber, protocol);
    }

    @Override
    public SecurityProtocol getSipSecurity(OAuthToken oAuthToken, String callerInternalNumber) {
        final String url = SERVICE_PREFIX + "/security/{callerInternalNumber}";
        return oAuthRestTemplate.getForObject(oAuthToken, url, SecurityProtocol.class, callerInternalNumber);
    }

    @Override
    public List<SecurityProtocol> getAvailableSipSecurity(OAuthToken oAuthToken, String phoneNumber) {
        final String url = SERVICE_PREFIX + "/security/available/{phoneNumber}";
        // The anonymous ParameterizedTypeReference keeps the List<SecurityProtocol> element type
        // at runtime, so each element is read as an enum constant.
        return oAuthRestTemplate.getForObject(oAuthToken, url, new ParameterizedTypeReference<List<SecurityProtocol>>() {
        }, phoneNumber);
    }

    @Override
    public boolean isClipActive(OAuthToken oAuthToken, String internalNumber) {
        // This is the same path that setClipNumber uses, but read with GET instead of PUT, and the
        // Boolean response is unboxed to the primitive return type.
        final String url = SERVICE_PREFIX + "/clip/{internalNumber}";
        return oAuthRestTemplate.getForObject(oAuthToken, url, Boolean.class, internalNumber);
    }

    @Override
    public boolean isClirActive(OAuthToken oAuthToken, String internalNumber) {
        final String url = SERVICE_PREFIX + "/clir/{internalNumber}";
        return oAuthRestTemplate.getForObject(oAuthToken, url, Boolean.class, internalNumber);
    }
}
