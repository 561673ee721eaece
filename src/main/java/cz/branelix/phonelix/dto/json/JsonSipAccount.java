package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.sip.SipAccount;

import java.io.Serializable;

public class JsonSipAccount implements SipAccount, Serializable {
    private String username;
    private String password;
    private String server;

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
