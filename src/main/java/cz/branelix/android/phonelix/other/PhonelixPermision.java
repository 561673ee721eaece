/*
 * Wraps Android runtime permission handling for call log, contacts, SMS, microphone, camera,
 * storage and location. Each request method passes a fixed permission array to
 * ActivityCompat.requestPermissions together with one of the request-code constants. The
 * activity's permission-result callback can then tell which request came back and read the outcome
 * with isAllowe. Each check method compares checkSelfPermission against PERMISSION_GRANTED, and
 * the class keeps no state.
 */
package cz.branelix.android.phonelix.other;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PhonelixPermision {

    /**
     * Request code shared by every call to requestPermision, including the login group, so a
     * result carrying it does not say which permissions were asked for.
     */
    public static final int MULTI_PERMISSION = 999;
    /**
     * Codes 1000 to 1006 each belong to one single-permission request method; they must stay
     * distinct from each other and from MULTI_PERMISSION so results can be told apart.
     */
    public static final int PHONE_PERMISSION = 1000;
    public static final int SMS_PERMISSION = 1001;
    public static final int CONTACT_PERMISSION = 1002;
    public static final int MICROPHONE_PERMISSION = 1003;
    public static final int CAMERA_PERMISSION = 1004;
    public static final int STORAGE_PERMISSION = 1005;
    public static final int LOCATION_PERMISSION = 1006;

    public static boolean isAllowe(int[] grantResult) {
        // Only the first entry of the result array is read, so for a multi-permission request the
        // remaining grants are ignored; an empty array counts as not granted.
        return grantResult.length != 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void requsetPhonePermision(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG}, PHONE_PERMISSION);
    }

    public static boolean checkPhonePermision(Context context) {
        // Below Jelly Bean no check is made and true is returned, so callers do not reach
        // requsetPhonePermision on those versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requsetContactPermision(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_PERMISSION);
    }

    public static boolean checkContactListPermision(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requsetSMSPermision(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_SMS}, SMS_PERMISSION);
    }

    public static boolean checkSmsPermision(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requsetMicrophonePermision(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_PERMISSION);
    }

    public static boolean checkMicrophonePermision(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requsetCameraPermision(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
    }

    public static boolean checkCameraPermision(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requsetStoragePermision(Activity context) {
        requsetStoragePermision(context, STORAGE_PERMISSION);
    }

    /**
     * Lets the caller choose the request code, so a storage result can be routed to a handler
     * other than the one for STORAGE_PERMISSION.
     */
    public static void requsetStoragePermision(Activity context, int requestCode) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean checkStoragePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requsetLocationPermision(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
    }

    public static boolean checkLocationPermission(Context context) {
        // Both fine and coarse location must be granted for true; either one alone gives false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void loginReuqestPermision(Activity activity) {
        // Asks for SMS and storage in one request under MULTI_PERMISSION.
        requestPermision(activity, new String[]{Manifest.permission.READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static void requestPermision(Activity activity, String[] permision) {
        ActivityCompat.requestPermissions(activity, permision, MULTI_PERMISSION);
    }
}
