/*
 * Asks the server to send an SMS by POSTing the text to
 * /messaging/sms/{senderNumber}/{recipientNumber}, with the user's token.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.MessagingService;
import cz.branelix.phonelix.auth.OAuthToken;

import org.apache.commons.lang3.Validate;

public class RestMessagingService extends AbstractRestService implements MessagingService {

	private static final String SERVICE_PREFIX = "/messaging";

	public RestMessagingService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public void sendSms(OAuthToken oAuthToken, String senderNumber, String recipientNumber, String content) {
		// These checks run before any network call. Validate.notNull throws NullPointerException.
		// Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
		// "".
		Validate.notNull(oAuthToken, "Token must not be null");
		Validate.notEmpty(senderNumber, "SenderNumber must not be empty");
		Validate.notEmpty(recipientNumber, "RecipientNumber must not be empty");
		Validate.notEmpty(content, "Content must not be empty");
		// content is a String, so the UTF-8 String converter placed first in OAuthRestTemplate
		// writes it. The two numbers fill the path placeholders in order.
		oAuthRestTemplate.postForLocation(oAuthToken, SERVICE_PREFIX + "/sms/{senderNumber}/{recipientNumber}", content, senderNumber, recipientNumber);

	}
}
