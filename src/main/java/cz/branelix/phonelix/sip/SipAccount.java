/*
 * SIP login data: the server, username and password.
 */
package cz.branelix.phonelix.sip;

public interface SipAccount {
    String getPassword();

    String getServer();

    String getUsername();
}
