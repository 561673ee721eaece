/*
 * Declares sending a single SMS from one phone number to another.
 */
package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;

public interface MessagingService {

    void sendSms(OAuthToken token, String sourcePhoneNumber, String destinationPhoneNumber, String text);

}
