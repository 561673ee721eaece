package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.location.LocationService;
import cz.branelix.phonelix.location.UserLocation;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.core.ParameterizedTypeReference;

/**
 * REST implementace pro polohové služby
 */
public class RestLocationService extends AbstractRestService implements LocationService {

	/**
	 * Konstanty
	 */
	private static final String SERVICE_PREFIX = "/location";

	public RestLocationService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	/**
	 * Uložit lokální polohy u klienta
	 */
	@Override
	public void saveLocations(OAuthToken oAuthToken, String deviceId, List<UserLocation> locations) {
		// The client clock goes along with the upload as epoch milliseconds. The locations are the
		// JSON body.
		long now = new Date().getTime();
		oAuthRestTemplate.postForLocation(oAuthToken, SERVICE_PREFIX + "?deviceId={deviceId}&now={now}", locations, deviceId, now);
	}

	/**
	 * Nalézt všechny historické lokální polohy
	 *
	 * @param oAuthToken
	 * @param from
	 *            dolní hranice polohy
	 * @param to
	 *            horní hranice polohy
	 */
	@Override
	public List<? extends UserLocation> findLocationHistory(OAuthToken oAuthToken, Date from, Date to) {
		// Validate.notNull throws NullPointerException, so nulls fail before the range check.
		Validate.notNull(oAuthToken);
		Validate.notNull(from);
		Validate.notNull(to);

		// Equal from and to pass; only a to strictly earlier than from is rejected.
		if (to.before(from)) {
			throw new IllegalArgumentException("Date to " + to + " is before from " + from);
		}

		// Bounds go as epoch milliseconds, the same as in the call history query.
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "?from={from}&to={to}",
				new ParameterizedTypeReference<List<UserLocation>>() {
				}, from.getTime(), to.getTime());
	}

	/**
	 * Nalézt sdílené polohy
	 *
	 * @param oAuthToken
	 */
	@Override
	public List<? extends UserLocation> getSharedLocations(OAuthToken oAuthToken) {
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/shared-locations",
				new ParameterizedTypeReference<List<UserLocation>>() {
				});
	}


	/**
	 * Je aplikace nastavena tak, aby odesílala pozice či nikoliv?
	 */
	@Override
	public boolean isLocationTracked(OAuthToken oAuthToken) {
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/location-tracked", Boolean.class);
	}

	/**
	 * Nastavit aplikaci, aby odesílala aktuální polohu či nikoliv.
	 */
	@Override
	public void setLocationTracked(OAuthToken oAuthToken, boolean tracked) {
		// The flag is the JSON body, true or false. The URL has no variables.
		oAuthRestTemplate.put(oAuthToken, SERVICE_PREFIX + "/location-tracked", tracked);
	}

	/**
	 * Je sdílena poloha uživatele?
	 */
	@Override
	public boolean isLocationShared(OAuthToken oAuthToken) {
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/location-shared", Boolean.class);
	}

	@Override
	public void setLocationShared(OAuthToken oAuthToken, boolean shared) {
		// Same pattern as the tracking flag, on a separate path.
		oAuthRestTemplate.put(oAuthToken, SERVICE_PREFIX + "/location-shared", shared);
	}


}
