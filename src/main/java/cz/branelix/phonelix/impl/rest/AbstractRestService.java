/*
 * Base for the REST service classes: holds the one OAuthRestTemplate that subclasses use to reach
 * the server.
 */
package cz.branelix.phonelix.impl.rest;

/**
 * Abstract REST service
 */
public abstract class AbstractRestService {

	/**
	 * OAuth REST template
	 */
	protected final OAuthRestTemplate oAuthRestTemplate;

	/**
	 * Constructor
	 */
	public AbstractRestService(OAuthRestTemplate oAuthRestTemplate) {
		this.oAuthRestTemplate = oAuthRestTemplate;
	}

	public OAuthRestTemplate getOAuthRestTemplate() {
		return oAuthRestTemplate;
	}
}
