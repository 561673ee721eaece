package cz.branelix.phonelix.location;

import java.io.Serializable;
import java.util.Date;

/**
 * Where a user (username = e-mail) was at a time.
 */
public class UserLocation implements Serializable {
    private String username;
    private Date date;
    private Geolocation location;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Geolocation getLocation() {
        return location;
    }

    public void setLocation(Geolocation location) {
        this.location = location;
    }
}
