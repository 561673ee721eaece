/*
 * Pairs a SecurityProtocol constant with a localized name and icon resolved from resources. Static
 * helpers map a constant to its string and drawable, parse a constant from its text, and convert
 * Linphone media encryption to a protocol. The list helpers build arrays in list order and find an
 * entry's index, so a picker can show names and icons side by side and preselect one. Strict and
 * optimistic variants share a name and an icon, so only the constant itself tells them apart.
 */
package cz.branelix.android.phonelix.other.security;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cz.branelix.android.phonelix.R;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.List;

import org.linphone.core.LinphoneCore;

public class PhonelixSecurityProtocol {

    private String securityName;
    private SecurityProtocol securityProtocol;
    private Drawable securityImage;


    /**
     * Leaves every field null until the setters fill them.
     */
    public PhonelixSecurityProtocol() {
    }

    /**
     * Name and icon are resolved once here; a null protocol throws from the switch, and an
     * unhandled one throws IllegalArgumentException.
     */
    public PhonelixSecurityProtocol(Context context, SecurityProtocol securityProtocol) {
        this.securityProtocol = securityProtocol;
        this.securityName = getSecurityName(context, securityProtocol);
        this.securityImage = getSecurityDrawable(context, securityProtocol);
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityProtocol(SecurityProtocol securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public SecurityProtocol getSecurityProtocol() {
        return securityProtocol;
    }

    public void setSecurityImage(Drawable securityImage) {
        this.securityImage = securityImage;
    }

    public Drawable getSecurityImage() {
        return securityImage;
    }

    /**
     * Each strict variant uses its optimistic counterpart's string, so SDES_STRICT and
     * SDES_OPTIMISTIC display the same name; the seven listed constants are handled and any other
     * throws.
     */
    public static String getSecurityName(Context context, SecurityProtocol securityProtocol) {
        String name;
        switch (securityProtocol) {
            case INSECURE:
                name = getString(context, R.string.INSECURE);
                break;
            case SDES_STRICT:
                name = getString(context, R.string.SDES_OPTIMISTIC);
                break;
            case SDES_OPTIMISTIC:
                name = getString(context, R.string.SDES_OPTIMISTIC);
                break;
            case ZRTP_STRICT:
                name = getString(context, R.string.ZRTP_OPTIMISTIC);
                break;
            case ZRTP_OPTIMISTIC:
                name = getString(context, R.string.ZRTP_OPTIMISTIC);
                break;
            case DTLS_STRICT:
                name = getString(context, R.string.DTLS_OPTIMISTIC);
                break;
            case DTLS_OPTIMISTIC:
                name = getString(context, R.string.DTLS_OPTIMISTIC);
                break;
            default:
                throw new IllegalArgumentException("Unknown secureProtocol");
        }
        return name;
    }

    /**
     * Compares the text with each constant's toString() in turn and returns null when none
     * matches; a null argument throws NullPointerException.
     */
    public static SecurityProtocol getSecurityProtocol(String securityProtocol) {
        SecurityProtocol protocol = null;
        if (securityProtocol.equals(SecurityProtocol.INSECURE.toString())) {
            protocol = SecurityProtocol.INSECURE;
        } else if (securityProtocol.equals(SecurityProtocol.SDES_OPTIMISTIC.toString())) {
            protocol = SecurityProtocol.SDES_OPTIMISTIC;
        } else if (securityProtocol.equals(SecurityProtocol.SDES_STRICT.toString())) {
            protocol = SecurityProtocol.SDES_STRICT;
        } else if (securityProtocol.equals(SecurityProtocol.ZRTP_OPTIMISTIC.toString())) {
            protocol = SecurityProtocol.ZRTP_OPTIMISTIC;
        } else if (securityProtocol.equals(SecurityProtocol.ZRTP_STRICT.toString())) {
            protocol = SecurityProtocol.ZRTP_STRICT;
        } else if (securityProtocol.equals(SecurityProtocol.DTLS_OPTIMISTIC.toString())) {
            protocol = SecurityProtocol.DTLS_OPTIMISTIC;
        } else if (securityProtocol.equals(SecurityProtocol.DTLS_STRICT.toString())) {
            protocol = SecurityProtocol.DTLS_STRICT;
        }
        return protocol;
    }

    /**
     * As with names, strict and optimistic variants share one drawable, and INSECURE uses
     * R.drawable.phone_view.
     */
    public static Drawable getSecurityDrawable(Context context, SecurityProtocol securityProtocol) {
        Drawable d;
        switch (securityProtocol) {
            case INSECURE:
                d = getDrawable(context, R.drawable.phone_view);
                break;
            case SDES_STRICT:
                d = getDrawable(context, R.drawable.call_security_sdes_view);
                break;
            case SDES_OPTIMISTIC:
                d = getDrawable(context, R.drawable.call_security_sdes_view);
                break;
            case ZRTP_STRICT:
                d = getDrawable(context, R.drawable.call_security_zrtp_view);
                break;
            case ZRTP_OPTIMISTIC:
                d = getDrawable(context, R.drawable.call_security_zrtp_view);
                break;
            case DTLS_STRICT:
                d = getDrawable(context, R.drawable.lock_view);
                break;
            case DTLS_OPTIMISTIC:
                d = getDrawable(context, R.drawable.lock_view);
                break;
            default:
                throw new IllegalArgumentException("Unknown secureProtocol");
        }
        return d;
    }

    /**
     * Names come out in list order, so index i lines up with getDrawable's array and with
     * getSelectedProtocol's result.
     */
    public static String[] getNames(List<PhonelixSecurityProtocol> securities) {
        String[] names = new String[securities.size()];
        for (int i = 0; i < securities.size(); i++) {
            names[i] = securities.get(i).getSecurityName();
        }

        return names;
    }

    /**
     * Entries built with the empty constructor and no setter contribute null.
     */
    public static Drawable[] getDrawable(List<PhonelixSecurityProtocol> securities) {
        Drawable[] drawables = new Drawable[securities.size()];
        for (int i = 0; i < securities.size(); i++) {
            drawables[i] = securities.get(i).getSecurityImage();
        }

        return drawables;
    }

    /**
     * Returns the index of the first entry holding the same constant, so strict and optimistic
     * variants are told apart here; when none matches it throws, and a null argument then fails in
     * toString() instead.
     */
    public static int getSelectedProtocol(SecurityProtocol securityProtocol, List<PhonelixSecurityProtocol> securities) {
        for (int i = 0; i < securities.size(); i++) {
            if (securities.get(i).getSecurityProtocol() == securityProtocol) {
                return i;
            }
        }
        throw new IllegalArgumentException("SecurityProtocl : "
                + securityProtocol.toString() + " is not in avaible list");
    }

    private static String getString(Context context, int id) {
        return context.getString(id);
    }

    private static Drawable getDrawable(Context context, int res) {
        return ContextCompat.getDrawable(context, res);
    }

    /**
     * Yields only non-strict results: None gives INSECURE, SRTP gives SDES_OPTIMISTIC, ZRTP gives
     * ZRTP_OPTIMISTIC, and any other value, null included, gives DTLS_OPTIMISTIC.
     */
    public static SecurityProtocol getSecurityProtocol(LinphoneCore.MediaEncryption tmpMediaEncryption) {
        return tmpMediaEncryption == LinphoneCore.MediaEncryption.None ? SecurityProtocol.INSECURE
                : tmpMediaEncryption == LinphoneCore.MediaEncryption.SRTP ? SecurityProtocol.SDES_OPTIMISTIC
                : tmpMediaEncryption == LinphoneCore.MediaEncryption.ZRTP ? SecurityProtocol.ZRTP_OPTIMISTIC
                : SecurityProtocol.DTLS_OPTIMISTIC;
    }
}
