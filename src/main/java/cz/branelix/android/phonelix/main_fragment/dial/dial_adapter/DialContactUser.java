/*
 * Holds one contact entry: a number and name fixed at construction, plus an email, photo id and
 * security protocol that can be replaced later. The number is marked non-null, while the name may
 * be null.
 */
package cz.branelix.android.phonelix.main_fragment.dial.dial_adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol;

/**
 * Plain value holder with no validation; each setter overwrites its field directly.
 */
public final class DialContactUser {

    private final String number;
    private final String name;
    private String email;
    private String photoId;
    private PhonelixSecurityProtocol security;

    /**
     * Same as the full constructor, with the security protocol left null until setSecurity is
     * called.
     */
    public DialContactUser(@NonNull String number, String name, String email, String photoId) {
        this(number, name, email, photoId, null);
    }

    public DialContactUser(@NonNull String number, String name, String email, String photoId, PhonelixSecurityProtocol security) {
        this.number = number;
        this.name = name;
        this.email = email;
        this.photoId = photoId;
        this.security = security;
    }

    public String getNumber() {
        return number;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public PhonelixSecurityProtocol getSecurity() {
        return security;
    }

    public void setSecurity(PhonelixSecurityProtocol security) {
        this.security = security;
    }

}
