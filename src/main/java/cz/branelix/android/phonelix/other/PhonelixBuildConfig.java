/*
 * Static build flags and server settings, plus helpers that build a client identification string
 * from the app prefix, a capitalized device name, the Settings.Secure ANDROID_ID and the package
 * version name, falling back to the version code.
 */
package cz.branelix.android.phonelix.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public final class PhonelixBuildConfig {
    private static final String TAG = "PhonelixBuildConfig";
    public static final boolean DEBUG = true;

    public static final boolean VOS = true;


    public static final boolean LIBARIES_DEBUG = true;


    public static final String PHONELIX_API = "https://api.voip-service.example/oauth-server/";
    public static final String CHAT_ADDRESS = "chat.voip-service.example";
    public static final String CONFERENCE_CHAT_ADDRESS = "conference.chat.voip-service.example";
    public static final int CHAT_PORT = 5222;

    public static final String PHONELIX_ANDROID = "PHONElix - Android: ";


    /**
     * @return The device name of this device
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case sensitive; a model already prefixed with the manufacturer is not
        // repeated, so manufacturer "abc" with model "abc d2" gives "Abc D2", and with model "d2"
        // gives "Abc d2".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * @param context - current context
     * @return The device id of this device
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @param context current context
     * @return The app prefix, device name, device id and app version joined with "/"
     */
    public static String getResource(Context context) {
        // The result is PHONELIX_ANDROID followed by name/id/version; when the package lookup
        // fails, the trailing /version part is left out.
        return getVersion(PHONELIX_ANDROID + getDeviceName() + "/" + getDeviceId(context), context);
    }

    public static String getVersion(Context context) throws PackageManager.NameNotFoundException {
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        // versionName can be null when the manifest does not set it, so the numeric versionCode is
        // used instead.
        if (version == null) {
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        }

        return version;
    }

    public static String getVersion(String startString, Context context) {

        String version = "";
        try {
            version = "/" + getVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "connect getVersionEror", e);
        }

        return startString + version;
    }


    /**
     * Upper-cases the first letter of the string and the first letter after each whitespace
     * character, copying everything else unchanged, so "abc d2-x" becomes "Abc D2-x". Non-letters
     * do not clear the flag, so "2x" becomes "2X".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }
}
