package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.account.Account;

import java.io.Serializable;

public class JsonAccount implements Account, Serializable {
    private String userId;
    private String name;

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
