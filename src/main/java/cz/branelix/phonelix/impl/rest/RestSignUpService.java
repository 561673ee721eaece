/*
 * Sign-up calls made through the token-free plain methods: looking up a company by ico, requesting
 * a validation code for a number, and submitting the sign-up form.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.SignUpService;
import cz.branelix.phonelix.dto.json.JsonAresCompany;
import cz.branelix.phonelix.signup.AresCompany;
import cz.branelix.phonelix.signup.CompanyNotFoundException;
import cz.branelix.phonelix.signup.SignUpForm;

import org.apache.commons.lang3.Validate;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RestSignUpService extends AbstractRestService implements SignUpService {

	/**
	 * Konstanty
	 */
	private static final String SERVICE_PREFIX = "/sign-up";

	public RestSignUpService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public AresCompany getAresCompany(String ico) throws CompanyNotFoundException  {
		// Rejects null, empty or whitespace-only ico before any request is made.
		Validate.notBlank(ico, "ico");

		try {
			return oAuthRestTemplate.getForObject(SERVICE_PREFIX + "/ares/{ico}", JsonAresCompany.class, ico);
		}
		catch (HttpClientErrorException e) {
			// A 404 becomes the checked CompanyNotFoundException; every other client error
			// propagates unchanged.
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new CompanyNotFoundException();
			}
			else {
				throw e;
			}
		}
	}

	@Override
	public void sendValidationCode(String phonelixNumber) {
		// The number fills the phoneNumber path placeholder; the POST has no body.
		oAuthRestTemplate.postForLocation(SERVICE_PREFIX + "/validation-code/{phoneNumber}", null, phonelixNumber);
	}

	@Override
	public void signUp(SignUpForm signUpForm) {
		// The form object is the POST body and no response body is read.
		oAuthRestTemplate.postForLocation(SERVICE_PREFIX + "/account", signUpForm);
	}
}
