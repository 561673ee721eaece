/*
 * Declares location operations tied to the caller's OAuth token: reading the history between two
 * dates, reading shared locations, switching the sharing and tracking flags on or off, and saving
 * a batch of locations for a phone number.
 */
package cz.branelix.phonelix.location;

import cz.branelix.phonelix.auth.OAuthToken;

import java.util.Date;
import java.util.List;

public interface LocationService {
    List<? extends UserLocation> findLocationHistory(OAuthToken oAuthToken, Date from, Date to);

    List<? extends UserLocation> getSharedLocations(OAuthToken oAuthToken);

    boolean isLocationShared(OAuthToken oAuthToken);

    boolean isLocationTracked(OAuthToken oAuthToken);

    void saveLocations(OAuthToken oAuthToken, String phoneNumber, List<UserLocation> locations);

    void setLocationShared(OAuthToken oAuthToken, boolean locationShared);

    void setLocationTracked(OAuthToken oAuthToken, boolean locationTracked);
}
