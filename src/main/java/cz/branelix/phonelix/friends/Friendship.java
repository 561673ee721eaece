/*
 * Read-only view of a friendship: user, friend, and since when.
 */
package cz.branelix.phonelix.friends;

import java.util.Date;

public interface Friendship {

	String getUser();

	String getFriend();

	Date getFriendsFrom();
}
