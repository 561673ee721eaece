package cz.branelix.android.phonelix.activities.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.transition.Transition;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.setting.CallsSettingsActivty;
import cz.branelix.android.phonelix.activities.profile.setting.SettingActivity;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.database.PhonelixDatabaseSuperClassCrypted;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.other.security.PhonelixSslManager;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.sip.PhonelixSipAccount;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.android.phonelix.wp.WpAdapter;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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

    /** Location allowed, with the network provider on and the phone at the given point. */
    public static void locatedAt(Application context, double latitude, double longitude) throws Exception {
        LocationManager lm = locationAllowed(context);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The user's SIP line registered as the app's start does it (off the main thread, the server's account and
     * security), with no screen of an earlier test listening to its status; the caller destroy()s the manager. */
    public static PhonelixLinphoneManager sipLine(Context context, String number) throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(AppStatus.class, "comunicators", new java.util.ArrayList<>());
        PhonelixLinphoneManager manager = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> PhonelixLinphoneManager.getInstance(context)).get();
        WpServices server = new WpServices(context);
        PhonelixSipAccount line = new PhonelixSipAccount(server.getSipAcount(number));
        line.setDefault(true);
        manager.postInit(line.getDomain(), java.util.Collections.singletonList(line), server.getSipSecurity(number));
        return manager;
    }

    /** The screen the opener has just started (from its intent); the opener is paused and stopped as under it. */
    public static <T extends android.app.Activity> ActivityController<T> next(ActivityController<?> opener, Class<T> type) {
        android.content.Intent intent = shadowOf(opener.get()).getNextStartedActivity();
        opener.pause().stop();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The call settings as SettingActivity opens them, with none of the values an earlier screen cached. */
    public static ActivityController<CallsSettingsActivty> callSettings() {
        CallsSettingsActivty.currentClipNumber = null;
        CallsSettingsActivty.clipNumbers = null;
        CallsSettingsActivty.isClirActive = null;
        CallsSettingsActivty.phonelixRecordInformation = null;
        CallsSettingsActivty.selectedSecurityProtocol = null;
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.callsLayout).performClick();
        return next(settings, CallsSettingsActivty.class);
    }

    /** Lets the app's AsyncTasks finish and deliver their results, so that none lands in the next test. */
    public static void settle() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The window's enter transition ends, as it does on a phone (Robolectric runs none). */
    public static void endEnterTransition(Activity activity) {
        Transition enter = activity.getWindow().getEnterTransition();
        for (Transition.TransitionListener l : new java.util.ArrayList<Transition.TransitionListener>(
                ReflectionHelpers.getField(enter, "mListeners"))) l.onTransitionEnd(enter);
    }

    /** Another XMPP client of the user (the other side of a chat, or a second device), logged in to the chat server. */
    public static XMPPTCPConnection xmppClient(String user, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(java.net.InetAddress.getByName(PhonelixBuildConfig.CHAT_ADDRESS))
                .setXmppDomain(PhonelixBuildConfig.CHAT_ADDRESS)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomSSLContext(PhonelixSslManager.getSslContextOrThrow())
                .setPort(PhonelixBuildConfig.CHAT_PORT)
                .setUsernameAndPassword(user, password)
                .setResource("test" + System.nanoTime())
                .build());
        connection.connect().login();
        return connection;
    }
}
