/*
 * Read-only user record with an id, name, email and a list of phone numbers.
 */
package cz.branelix.phonelix.userlist;

import java.util.List;

public interface User {

    String getEmail();

    String getName();

    List<String> getPhoneNumbers();

    String getUserId();
}
