/*
 * Packs device id, error log and user message into a JsonFeedback and POSTs it as the body to
 * /log/feedback with the user's token. No response body is read.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.dto.json.JsonFeedback;
import cz.branelix.phonelix.log.LoggingService;

public class RestLoggingService extends AbstractRestService implements LoggingService {

	/**
	 * Konstanty
	 */
	private static final String SERVICE_PREFIX = "/log";

	public RestLoggingService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public void feedback(OAuthToken oAuthToken, String deviceId, String errorLog, String userMessage) {
		JsonFeedback feedback = new JsonFeedback();
		feedback.setDeviceId(deviceId);
		feedback.setLog(errorLog);
		feedback.setUserMessage(userMessage);
		oAuthRestTemplate.postForLocation(oAuthToken, SERVICE_PREFIX + "/feedback", feedback);
	}
}
