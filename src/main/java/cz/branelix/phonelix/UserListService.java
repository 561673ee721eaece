package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.userlist.User;

import java.util.List;

/**
 * Each lookup has its own order and filtering. getUsers leaves out the requester and sorts by
 * fullName. findUsers sorts by lastName, then firstName. findUser returns null when no user owns
 * the number.
 */
public interface UserListService {

    /**
     * Return user list except requester user
     * @param token OAuth token
     * @return sorted user list by fullName
     */
    List<? extends User> getUsers(OAuthToken token);

    /**
     * Return user which owns publicNumber
     * @param token OAuth token
     * @param publicNumber to lookup
     * @return found user if any otherwise null
     */
    User findUser(OAuthToken token, String publicNumber);

    /**
     * Find users by lastName, firstName and location
     * @param lastName pattern, can be any part of lastName
     * @param firstName pattern, can be any part of firstName
     * @param location pattern, can be any part of location
     * @param token OAuth token
     * @return user list ordered by lastName, firstName
     */
    List<? extends User> findUsers(OAuthToken token, String lastName, String firstName, String location);
}
