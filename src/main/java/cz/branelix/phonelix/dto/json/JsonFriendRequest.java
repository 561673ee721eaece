/*
 * Serializable FriendRequest bean holding the originator and friend user ids and the sent date; it
 * has only the implicit no-arg constructor, so fields start null and are set one by one.
 */
package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.friends.FriendRequest;

import java.io.Serializable;
import java.util.Date;

public class JsonFriendRequest implements FriendRequest, Serializable {

    private String originator;
    private String friend;
    private Date sent;

    @Override
    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    @Override
    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    @Override
    public Date getSent() {
        return sent;
    }

    public void setSent(Date sent) {
        this.sent = sent;
    }
}
