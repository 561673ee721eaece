/*
 * Fetches the user's call history between two dates from /call-history, reading it as a list of
 * JsonCall returned as Call.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.CallHistoryService;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.dto.json.JsonCall;

import java.util.Date;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

public class RestCallHistoryService extends AbstractRestService implements CallHistoryService {

	private static final String SERVICE_PREFIX = "/call-history";

	public RestCallHistoryService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public List<? extends Call> getCallHistory(OAuthToken oAuthToken, Date from, Date to) {
		// Dates are sent as epoch milliseconds, and both must be non-null because getTime is
		// called on them. The anonymous ParameterizedTypeReference keeps the List<JsonCall>
		// element type for Jackson.
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/?from={from}&to={to}",
				new ParameterizedTypeReference<List<JsonCall>>() {
				}, from.getTime(), to.getTime());
	}
}
