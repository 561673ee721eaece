/*
 * Reads the company's available credit as a BigDecimal from /company/credit, using the user's
 * token.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.CompanyService;
import cz.branelix.phonelix.auth.OAuthToken;

import java.math.BigDecimal;

public class RestCompanyService extends AbstractRestService implements CompanyService {

	/**
	 * Konstanty
	 */
	private static final String SERVICE_PREFIX = "/company";

	public RestCompanyService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public BigDecimal getAvailableCredit(OAuthToken oAuthToken) {
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/credit", BigDecimal.class);
	}
}
