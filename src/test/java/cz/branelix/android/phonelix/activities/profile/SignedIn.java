package cz.branelix.android.phonelix.activities.profile;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.database.PhonelixDatabaseSuperClassCrypted;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpAdapter;

import org.robolectric.shadows.ShadowLooper;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

/** The state the app's start leaves (job 3): the user's e-mail, the account in the AccountManager, a token, status ONLINE. */
public final class SignedIn {

    public static void as(Context context, String email, String password) throws Exception {
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, email).commit();
        PhonelixAcountService.addAccount(context, email, PhonelixEnryption.encryptPassword(email, password));
        new WpAdapter(email, password);
        BackgroundService.currentStatus = OnlineStatus.ONLINE;
    }

    /** A new process's database (the last test's context is gone): the singleton and its password are cleared as the
     * app's reset does, then it is opened off the main thread as the app's start does (the history load). */
    public static void openDatabase(Context context) throws Exception {
        java.lang.reflect.Field instance = PhonelixDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((PhonelixDatabase) instance.get(null)).close();
        instance.set(null, null);
        PhonelixDatabaseSuperClassCrypted.nullPassword();
        java.util.concurrent.FutureTask<Object> open =
                new java.util.concurrent.FutureTask<>(() -> PhonelixDatabase.getInstance(context).getSqlDatabase());
        new Thread(open).start();
        open.get();
    }

    /** Location allowed, and a new process's location manager (the last test's is gone); returns Android's. */
    public static LocationManager locationAllowed(Application context) throws Exception {
        shadowOf(context).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        java.lang.reflect.Field instance = PhonelixLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
