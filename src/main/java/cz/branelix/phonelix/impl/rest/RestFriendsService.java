/*
 * Maps friend operations onto HTTP verbs under /friends with the user's token. PUT sends or
 * accepts a request. DELETE takes back a request, declines one, or removes a friend. GET lists
 * sent requests, received requests and friends. The query parameter is friend when the other user
 * is the target, and originator when they sent the request.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.FriendsService;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.dto.json.JsonFriendRequest;
import cz.branelix.phonelix.dto.json.JsonFriendship;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

public class RestFriendsService extends AbstractRestService implements FriendsService {

	private static final String SERVICE_PREFIX = "/friends";

	public RestFriendsService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}

	@Override
	public void sendFriendRequest(OAuthToken oAuthToken, String friendUsername) {
		// Sending a request is a PUT with no body; the target's username goes in the friend query
		// parameter.
		oAuthRestTemplate.put(oAuthToken, SERVICE_PREFIX + "/request?friend={friend}", null, friendUsername);
	}

	@Override
	public List<? extends FriendRequest> getSentFriendRequests(OAuthToken oAuthToken) {
		// Sent and received requests both deserialize into JsonFriendRequest, returned as
		// FriendRequest.
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/request/sent", new ParameterizedTypeReference<List<JsonFriendRequest>>() {
		});
	}

	@Override
	public List<? extends FriendRequest> getReceivedFriendRequests(OAuthToken oAuthToken) {
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/request/received", new ParameterizedTypeReference<List<JsonFriendRequest>>() {
		});
	}

	@Override
	public void takeBackFriendRequest(OAuthToken oAuthToken, String friendUsername) {
		// Deletes the caller's own outgoing request, keyed by the recipient.
		oAuthRestTemplate.delete(oAuthToken, SERVICE_PREFIX + "/request/sent?friend={friend}", friendUsername);
	}

	@Override
	public void acceptFriendRequest(OAuthToken oAuthToken, String senderUsername) {
		// Accepting is a PUT on the /friends root keyed by the sender, whereas declining deletes
		// the entry under /request/received.
		oAuthRestTemplate.put(oAuthToken, SERVICE_PREFIX + "?originator={originator}", null, senderUsername);
	}

	@Override
	public void declineFriendRequest(OAuthToken oAuthToken, String senderUsername) {
		oAuthRestTemplate.delete(oAuthToken, SERVICE_PREFIX + "/request/received?originator={originator}", senderUsername);
	}

	@Override
	public List<? extends Friendship> getFriends(OAuthToken oAuthToken) {
		// No uri variables; the path is the prefix alone.
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX, new ParameterizedTypeReference<List<JsonFriendship>>() {
		});
	}

	@Override
	public void removeFriend(OAuthToken oAuthToken, String friendUsername) {
		// A DELETE on the root with friend removes an existing friendship; takeBackFriendRequest
		// targets /request/sent instead.
		oAuthRestTemplate.delete(oAuthToken, SERVICE_PREFIX + "?friend={friend}", friendUsername);
	}
}
