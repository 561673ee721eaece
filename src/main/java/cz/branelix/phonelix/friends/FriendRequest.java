/*
 * Read-only view of a friend request: sender, recipient, send time.
 */
package cz.branelix.phonelix.friends;

import java.util.Date;

public interface FriendRequest {

	String getOriginator();

	String getFriend();

	Date getSent();
}
