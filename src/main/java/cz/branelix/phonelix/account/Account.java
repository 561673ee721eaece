/*
 * Read-only account view returned by AccountService.getAccount, giving user id and name.
 */
package cz.branelix.phonelix.account;

public interface Account {
    String getUserId();
    String getName();
}
