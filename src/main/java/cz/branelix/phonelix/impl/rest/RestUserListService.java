/*
 * Implements UserListService as GET requests under /user-list, sent with the caller's OAuth token
 * through the inherited oAuthRestTemplate and read into JsonUser objects.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.UserListService;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.dto.json.JsonUser;
import cz.branelix.phonelix.userlist.User;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

public class RestUserListService extends AbstractRestService implements UserListService {

    private static final String SERVICE_PREFIX = "/user-list";

    public RestUserListService(OAuthRestTemplate oAuthRestTemplate) {
        super(oAuthRestTemplate);
    }

    @Override
    public List<? extends User> getUsers(OAuthToken oAuthToken) {
        final String url = SERVICE_PREFIX + "/company-users";
        // The anonymous ParameterizedTypeReference subclass carries the List<JsonUser> type, so
        // each element is read as a JsonUser.
        return oAuthRestTemplate.getForObject(oAuthToken, url, new ParameterizedTypeReference<List<JsonUser>>() {});
    }

    @Override
    public User findUser(OAuthToken oAuthToken, String phoneNumber) {
        final String url = SERVICE_PREFIX + "/user?phoneNumber={phoneNumber}";
        return oAuthRestTemplate.getForObject(oAuthToken, url, JsonUser.class, phoneNumber);
    }

    @Override
    public List<? extends User> findUsers(OAuthToken oAuthToken, String email, String partialPhoneNumber, String partialName) {
        // All three filters are always sent as query parameters, filled in the order email,
        // partial phone number, partial name.
        final String url = SERVICE_PREFIX + "/users?email={email}&partialPhoneNumber={partialPhoneNumber}&partialName={partialName}";
        return oAuthRestTemplate.getForObject(oAuthToken, url, new ParameterizedTypeReference<List<JsonUser>>() {}, email, partialPhoneNumber, partialName);
    }
}
