/*
 * Serializable Friendship bean pairing a user id with a friend's user id and the date they became
 * friends; only the implicit no-arg constructor exists, so every field starts null until its
 * setter runs.
 */
package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.friends.Friendship;

import java.io.Serializable;
import java.util.Date;

public class JsonFriendship implements Friendship, Serializable {

    private String user;
    private String friend;
    private Date friendsFrom;

    @Override
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    @Override
    public Date getFriendsFrom() {
        return friendsFrom;
    }

    public void setFriendsFrom(Date friendsFrom) {
        this.friendsFrom = friendsFrom;
    }
}
