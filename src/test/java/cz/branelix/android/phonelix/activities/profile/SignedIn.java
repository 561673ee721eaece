package cz.branelix.android.phonelix.activities.profile;

import android.content.Context;

import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpAdapter;

import org.robolectric.shadows.ShadowLooper;

/** The state the app's start leaves (job 3): the user's e-mail, the account in the AccountManager, a token, status ONLINE. */
public final class SignedIn {

    public static void as(Context context, String email, String password) throws Exception {
        Log.context = context;
        context.getSharedPreferences(PhonelixAcountService.PROFILE, Context.MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, email).commit();
        PhonelixAcountService.addAccount(context, email, PhonelixEnryption.encryptPassword(email, password));
        new WpAdapter(email, password);
        BackgroundService.currentStatus = OnlineStatus.ONLINE;
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
