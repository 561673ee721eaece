/*
 * Classifies how the signed-in user relates to another user identified by email, by checking a
 * fixed sequence of sources and returning the first match. The signed-in user's own email, or a
 * null email, counts as FRIEND_STATUS before any list is consulted. After that, received requests
 * win over sent requests, which win over friendships and finally the user list. Each private
 * helper scans one list with equals, so matching is exact and case-sensitive.
 */
package cz.branelix.android.phonelix.items;

import android.content.Context;

import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;
import cz.branelix.phonelix.userlist.User;

import java.util.List;

public enum  PhonelixFriendShipStatus  {

    REQUEST_RECIVIED, REQUEST_SEND, FRIEND_STATUS, NOT_FRIEND;

    /**
     * Order decides overlaps: an email found both in a received request and in a friendship yields
     * REQUEST_RECIVIED. Example: with empty request and friendship lists and the email present
     * only in userList, the result is FRIEND_STATUS; absent everywhere, NOT_FRIEND.
     */
    public static PhonelixFriendShipStatus getFriendShipStatus(final Context context,
                                                               final String email,
                                                                final List<? extends FriendRequest> recivedFriendRequest,
                                                                final List<? extends FriendRequest> sendedFriendRequest,
                                                                final List<? extends Friendship> friendShipList,
                                                                final List<? extends User> userList) {
        if(PhonelixUser.isUserEmail(context, email)) {
            return PhonelixFriendShipStatus.FRIEND_STATUS;
        } else if(findReciviedRequestMatch(recivedFriendRequest, email)) {
            return PhonelixFriendShipStatus.REQUEST_RECIVIED;
        } else if(findSendRequestMatch(sendedFriendRequest, email)){
            return PhonelixFriendShipStatus.REQUEST_SEND;
        } else if(findFriendMatch(friendShipList, email)) {
            return PhonelixFriendShipStatus.FRIEND_STATUS;
        } else if(findCompanyMatch(userList, email)) {
            return PhonelixFriendShipStatus.FRIEND_STATUS;
        } else {
            return PhonelixFriendShipStatus.NOT_FRIEND;
        }
    }

    /**
     * Sent requests are matched on getFriend, the receiving side, while received requests below
     * are matched on getOriginator.
     */
    private static boolean findSendRequestMatch(List<? extends FriendRequest> sendedFriendRequest, String email) {
        for(FriendRequest friendRequest : sendedFriendRequest) {
            if(friendRequest.getFriend().equals(email))
                return true;
        }
        return false;
    }

    private static boolean findReciviedRequestMatch(List<? extends FriendRequest> recivedFriendRequest, String email) {
        for(FriendRequest friendRequest : recivedFriendRequest) {
            if(friendRequest.getOriginator().equals(email))
                return true;
        }
        return false;
    }

    private static boolean findFriendMatch(List<? extends Friendship> friendShipList, String email) {
        for(Friendship friendship : friendShipList) {
            if(friendship.getFriend().equals(email))
                return true;
        }
        return false;
    }

    /**
     * Presence in userList alone is enough for FRIEND_STATUS.
     */
    private static boolean findCompanyMatch(List<? extends User> userList, String email) {
        for(User user : userList) {
            if(user.getEmail().equals(email))
                return true;
        }
        return false;
    }
}
