package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;

import java.util.List;

/**
 * Friend requests move from sent to accepted, declined or taken back by the sender. The token
 * identifies the acting user, and the userId arguments name the other party. Friendship lists
 * leave out requests the user has not answered. The wildcard list types let implementations return
 * JsonFriendship or JsonFriendRequest lists.
 */
public interface FriendsService {

    /**
     * Return all user friendships without friend requests non answered by user
     * @param token OAuth token
     * @return list of friendship ordered by friend userId
     */
    List<? extends Friendship> getFriends(OAuthToken token);

    /**
     * Send friend request
     * @param token OAuth token
     * @param friendUserId friend userId to add into friends
     */
    void sendFriendRequest(OAuthToken token, String friendUserId);

    /**
     * Accept pending friend request
     * @param token OAuth token
     * @param friendRequestOriginatorUserId friend request originator userId
     */
    void acceptFriendRequest(OAuthToken token, String friendRequestOriginatorUserId);

    /**
     * Decline pending friend request
     * @param token OAuth token
     * @param friendRequestOriginatorUserId friend request originator userId
     */
    void declineFriendRequest(OAuthToken token, String friendRequestOriginatorUserId);

    /**
     * Take back sent but not answered friend request
     * @param token OAuth token
     * @param friendUserId friend userId
     */
    void takeBackFriendRequest(OAuthToken token, String friendUserId);

    /**
     * Remove existing friend from user friend list
     * @param token OAuth token
     * @param friendUserId friend userId
     */
    void removeFriend(OAuthToken token, String friendUserId);

    /**
     * Return pending received friend requests ordered by originator userId
     * @param token OAuth token
     * @return requests received from other users
     */
    List<? extends FriendRequest> getReceivedFriendRequests(OAuthToken token);

    /**
     * Return pending sent friend requests ordered by friend userId
     * @param token OAuth token
     * @return sent friend requests
     */
    List<? extends FriendRequest> getSentFriendRequests(OAuthToken token);
}
