package cz.branelix.phonelix.dto.json;

import cz.branelix.phonelix.userlist.User;

import java.io.Serializable;
import java.util.List;

public class JsonUser implements User, Serializable {
    private String userId;
    private String name;
    private String email;
    private List<String> phoneNumbers;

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

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
