/*
 * Long-running service that owns the app's connection lifecycle: it loads stored credentials, runs
 * a BackgroundServicesInitTask with them, and reacts to the status that comes back. On every start
 * it registers itself as the first AppStatus listener, so onStatusChange stores currentStatus and
 * updates the status notification before other listeners hear of it. The task's status reports go
 * back through AppStatus, which may request a refresh start instead of reporting ONLINE. Retries
 * reschedule the service with an alarm after a growing delay. stopBackgroundService releases
 * location, SIP, Bluetooth and the database, then stops the service.
 */
package cz.branelix.android.phonelix.background;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.call.background.PhonelixCallBluetoothManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.offline.SendWaitingMessagesService;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpAdapter;

import java.util.Calendar;

public class BackgroundService extends Service implements BackgroundComunicator{

    private static final String TAG = "BackgroundService";

    /**
     * Count of scheduled retries since the last ONLINE. restartServiece caps it at 20 and
     * onStatusChange resets it; it selects the retry delay.
     */
    private int restartedTime = 0;
    /**
     * Set in setAppStatusListener and cleared when the service gives up, retries or stops, so
     * getInstance returns null between those points.
     */
    private static BackgroundService backgroundService;

    /**
     * Static credential cache filled by getAccount; it outlives service instances and is reloaded
     * only while either value is null.
     */
    public static String mEmail;
    public static String mPassword;

    public static String serverResult = "";
    /**
     * Last status delivered through AppStatus; read by isOnline and by the init task through
     * getCurrentOnlineStatus.
     */
    public static OnlineStatus currentStatus;

    public static final String FORCE_INIT = "forceInitKey";
    public static final String ONLY_REFRESH = "onlyRefrehsKey";

    private PhonelixNotificationManager notificationManager;
    /**
     * Only the latest task is referenced: shouldCallBackgourndStartTask reads its isRunning flag,
     * and a forced start cancels it before replacing it.
     */
    public BackgroundServicesInitTask backgroundServicesInitTask;
    /**
     * Kept so cancelSendingLocation can cancel the repeating alarm; null until
     * startSendindLocation sets one.
     */
    private PendingIntent locationSendIntentRequest;
    private BroadcastReceiver broadcastReceiver;

    private static void nullBackgroundServicesInstance(){
        backgroundService = null;
    }

    public static BackgroundService getInstance() {
        return backgroundService;
    }

    public static boolean isOnline() {
        return currentStatus == OnlineStatus.ONLINE;
    }

    /**
     * Runs once per service instance, before any onStartCommand. The screen on/off receiver
     * registered here is released again through unregisterReceiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = new PhonelixNotificationManager(this);
        PhonelixChatManager.onCreate(this);
        registerChatScreenBroadCastListener();
        startAuthServie();
    }
    private void startAuthServie() {
        startService(new Intent(this, PhonelixAcountService.class));
    }

    private void registerChatScreenBroadCastListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        broadcastReceiver = new ScreenBroadcastListener();
        registerReceiver(broadcastReceiver,filter);
    }

    /**
     * Registers as listener first, then takes one path. With no token and no account it drops the
     * instance and returns START_NOT_STICKY, so the system does not recreate the service. With no
     * network it reports OFLINE and drops the instance. A forced start, or
     * shouldCallBackgourndStartTask returning true, launches a new init task. Otherwise no task
     * starts and START_STICKY is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        int result = START_STICKY;
        setAppStatusListener();
        PhonelixCallBluetoothManager.getInstance(this);
        boolean isForceInit = isForceInit(intent);
        if (WpAdapter.getToken() == null && !PhonelixAcountService.accountExist(this)) {
            Log.i(TAG, "cant get password");
            nullBackgroundServicesInstance();
            result = START_NOT_STICKY;
        } else if (!isInternetConected()) {
            this.serviceSendBroadcast(OnlineStatus.OFLINE, getString(R.string.internet_is_unavaible));
            Log.i(TAG, "internet connection is not avaible");
            nullBackgroundServicesInstance();
        } else if (isForceInit || shouldCallBackgourndStartTask()) {
            if (isForceInit && backgroundServicesInitTask != null) {
               backgroundServicesInitTask.cancel(true);
            }
            Log.d(TAG, "goingToinitBackgourndService");
            getEmailandPassword();
            // A forced init always does a full init; otherwise the refresh flag comes from the
            // intent, which AppStatus sets when it requests a restart. The anonymous subclass
            // routes the task's status reports through AppStatus and its restart requests into the
            // alarm backoff.
            backgroundServicesInitTask = new BackgroundServicesInitTask(this, mEmail, mPassword,isForceInit ? false : isOnlyRefresh(intent)) {
                @Override
                public OnlineStatus getCurrentOnlineStatus() {
                    return currentStatus;
                }

                @Override
                public void serviceSendBroadcastTaskRequest(OnlineStatus onlineStatus, String message) {
                    serviceSendBroadcast(onlineStatus, message);
                }

                @Override
                public void restartServiceTaskRequest() {
                    restartServiece();
                }
            };
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            backgroundServicesInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return result;
    }
    private void sendFeedBack() {
        startService(new Intent(this,FeedBackService.class));
    }

    /**
     * When getSendingLocalAcces is true, it schedules a repeating wake-up alarm that starts
     * PhonelixSendPositionService at the configured interval. Request code 1 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling this on every ONLINE replaces the
     * alarm instead of adding another. Otherwise the service is started once, directly.
     */
    public void startSendindLocation(){
        if(PhonelixSendPositionService.getSendingLocalAcces(this)){
            Log.i(TAG, "startSendindLocation");
            long sendingIntervalInMilis = PhonelixSendPositionService.convertIntervalToTime(PhonelixSendPositionService.getSendingInterval(this));
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            this.locationSendIntentRequest = PendingIntent.getService(this, 1, new Intent(this, PhonelixSendPositionService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 5000L, sendingIntervalInMilis, locationSendIntentRequest);
        }else{
            this.startService(new Intent(this, PhonelixSendPositionService.class));
        }
    }

    /**
     * Cancels only an alarm set by this instance; on a fresh instance the request is null and
     * nothing happens.
     */
    public void cancelSendingLocation(){
        if(locationSendIntentRequest != null){
            Log.i(TAG, "cancelSendingLocation");
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(locationSendIntentRequest);
        }
    }

    /**
     * A restarted sticky service can receive a null intent, and getExtras returns null when there
     * are no extras. Both end in the caught NullPointerException and read as not forced.
     */
    private boolean isForceInit(Intent intent){
        boolean isForceInit = false;
        try {
            isForceInit = intent.getExtras().getBoolean(FORCE_INIT, false);
        } catch (NullPointerException ignore) {

        }
        return isForceInit;
    }

    /**
     * True only when no init task is running and either the status is not ONLINE or no
     * PhonelixLinphoneManager instance exists.
     */
    private boolean shouldCallBackgourndStartTask() {
        Log.i(TAG, "shouldCallBackgourndStartTask call");
        boolean isPhonelixInit = PhonelixLinphoneManager.getInstance() != null;
        boolean isAppOnline = isAppOnline();
        Log.i(TAG, "isPhonelixInit: " + isPhonelixInit);
        Log.i(TAG, "isAppOnline: " + isAppOnline);
        boolean shouldStart = !isAppOnline || !isPhonelixInit;
        // A running task blocks a new one even when the status is not ONLINE, so repeated starts
        // during a slow init do not launch a second task.
        boolean isTaskRunning = backgroundServicesInitTask != null && backgroundServicesInitTask.isRunning;
        Log.i(TAG, "shouldCallBackgourndStartTask result: " + shouldStart);
        return !(!shouldStart || isTaskRunning);
    }

    private boolean isInternetConected() {
        boolean internetAvaible = PhonelixNetworkStatus.isOnline(this);
        Log.i(TAG, "isNetworkdOnline: " + internetAvaible);
        return internetAvaible;
    }

    private boolean isOnlyRefresh(Intent intent) {
        boolean result =  false;
        if(restartedTime <= 30){
            try {
                result =  intent.getExtras().getBoolean(ONLY_REFRESH, false);
            } catch (NullPointerException ignore) {

            }
        }
        return result;
    }

    /**
     * Loads from the account only when a credential is missing. Failures are logged and the fields
     * keep their values, so the init task may receive null credentials.
     */
    private void getEmailandPassword() {
        if (mEmail == null || mPassword == null){
            try {
                this.getEmailandPasswordOrThrows();
            }catch (IllegalStateException e){
                Log.e(TAG,"getEmailandPassword error", e);
            }
        }
    }

    /**
     * Resets the user status cache and builds a new chat manager before each reconnect; a
     * PhonelixChatOfflineException from the reconnect reaches the caller.
     */
    public void reconnectChat() throws PhonelixChatOfflineException {
        this.getEmailandPassword();
        UserStatusChange.resetCache();
        PhonelixChatManager chatManager = new PhonelixChatManager(this);
        chatManager.reconnectChat(mEmail, mPassword);
    }

    /**
     * Throws when no account exists. When both fields are null it loads them; when exactly one is
     * null it throws and leaves both unchanged.
     */
    private void getEmailandPasswordOrThrows(){
        if(!PhonelixAcountService.accountExist(this)){
            throw new IllegalStateException("User does not exist");
        }
        if(mEmail == null && mPassword == null){
            this.getAccount();
        }else if (mEmail == null){
            throw new IllegalStateException("Email is nul, but password not");
        } else if (mPassword == null){
            throw new IllegalStateException("Password is nul, but email not");
        }
    }

    /**
     * The account name becomes the email and the stored password is decrypted; with no account,
     * both fields stay as they were.
     */
    private void getAccount() {
        AccountManager acountManager = AccountManager.get(this);
        Account account = PhonelixAcountService.acountInfo(acountManager);
        if(account != null){
            mEmail = account.name;
            String cryptedPassword = acountManager.getPassword(account);
            Log.d(TAG, "getAccount email:" + mEmail);
            mPassword = PhonelixEnryption.decryptPassword(this, cryptedPassword) ;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        this.restartServieceBySystem();
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved");
    }

    @Override
    public void onDestroy() {
        this.restartServieceBySystem();
        this.unregisterReceiver();
        AppStatus.removeListener(this);
        nullBackgroundServicesInstance();
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That happens when onDestroy runs after stopBackgroundService has already unregistered it.
     */
    private void unregisterReceiver() {
        try {
            this.unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException ignore) {}
    }

    private void restartServieceBySystem() {
    }

    /**
     * The counter rises to at most 20 and sets the delay: 2 s for 1–2, 10 s for 3–4, 30 s for 5–10
     * and 60 s above. So the first retry waits 2 s, the fifth 30 s, and each call after the tenth
     * 60 s, until an ONLINE status resets the counter.
     */
    public void restartServiece() {
        restartedTime = restartedTime < 20 ? restartedTime+1 : restartedTime;
        int time = (restartedTime <= 2) ? 2 : (restartedTime <= 4) ? 10 : (restartedTime <= 10) ? 30 : 60;
        restartServiece(true, time);
    }

    /**
     * The one-shot alarm starts the service with a plain intent, so the next onStartCommand sees
     * neither FORCE_INIT nor ONLY_REFRESH. Request code 0 with flags 0 yields the same
     * PendingIntent on every retry, so a new set replaces a pending alarm. With useAlarm false the
     * service stops instead.
     */
    private void restartServiece(boolean useAlarm, int time) {
        nullBackgroundServicesInstance();
        if (useAlarm){
            Log.e(TAG, "Restart time: " + time);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, BackgroundService.class), 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, time);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            stopBackgroundService();
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Sends no system broadcast. It hands a PHONELIX_SERVICES intent straight to AppStatus, so the
     * report passes through its ONLINE gating and reaches listeners synchronously on the calling
     * thread.
     */
    public void serviceSendBroadcast(OnlineStatus onlineStatus, @Nullable String message) {
        Log.i(TAG, "sending Service Broadcast: "+onlineStatus);
        Intent intent = new Intent();
        intent.setAction(AppStatus.PHONELIX_SERVICES);
        intent.putExtra("status", onlineStatus);
        intent.putExtra("msg", message);
        AppStatus.statusUpdate(this, intent);
    }

    @Deprecated
    private void sendLoadContactBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.phonelix.android.PHONELIX_CONTACT_IMPORT_COMPLETE");
        sendBroadcast(intent);
    }

    @Deprecated
    private void getLinphoneStatus() {
        boolean isOnline = PhonelixNetworkStatus.isOnline(((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)));
        if (!isOnline) {
            this.serviceSendBroadcast(OnlineStatus.OFLINE, getString(R.string.internet_is_unavaible));
        } else {
            boolean isLleinphoneOnline = PhonelixLinphoneManager.getInstance() != null;
            if (isLleinphoneOnline) {
                serviceSendBroadcast(OnlineStatus.ONLINE, null);
            }
        }
    }

    /**
     * Runs on every start. Retries and failures clear the static field, so setting it here
     * restores getInstance, and AppStatus's contains check prevents a duplicate listener.
     */
    private void setAppStatusListener() {
        backgroundService = this;
        AppStatus.addBackgroundServiceListener(BackgroundService.getInstance());
    }

    public void createNotification(String serverLabel, String serverResult) {
        Log.d(TAG, "createNotification status: " + serverLabel);
        Intent intent = new Intent();
        intent.putExtra("status", serverLabel);
        intent.putExtra("serverRequest", serverResult);
        this.notificationManager.addStatusAplicationNotification(intent);
    }

    private void dismissNotification(){
        Log.d(TAG, "dismissNotification");
        this.notificationManager.dismissStatusNotification();
    }

    /**
     * The instance and token are cleared first, so isInCache turns false and a later restart
     * broadcast starts the service only if an account exists. Listeners, managers and the database
     * are released next, and stopSelf comes last, which leads to onDestroy.
     */
    public void stopBackgroundService() {
        nullBackgroundServicesInstance();
        WpAdapter.nullToken();
        dismissNotification();
        AppStatus.removaAllListener();
        PhonelixLocationManager.getIntance(this).destroy();
        PhonelixLinphoneManager linphoneManager = PhonelixLinphoneManager.getInstance();
        if(linphoneManager != null){
            linphoneManager.destroy();
        }
        PhonelixCallBluetoothManager bluethoothManager = PhonelixCallBluetoothManager.getInstance();
        if(bluethoothManager != null){
            bluethoothManager.destroy();
        }
        PhonelixDatabase.getInstance(this).closeDb();
        this.unregisterReceiver();
        cancelSendingLocation();
        stopSelf();
    }

    private boolean isAppOnline() {
        return currentStatus == OnlineStatus.ONLINE;
    }

    /**
     * Runs first among AppStatus listeners. OFLINE also shuts down the chat manager. ONLINE resets
     * the retry counter and starts location sending, feedback and delivery of queued messages. Any
     * other status only updates the stored fields.
     */
    @Override
    public void onStatusChange(OnlineStatus onlineStatus, String serverResult) {
        currentStatus = onlineStatus;
        this.serverResult = serverResult;
        if (onlineStatus == OnlineStatus.CONNECTING) {
            createNotification(getString(R.string.connecting), null);
        }else if(onlineStatus == OnlineStatus.OFLINE){
            PhonelixChatManager.onDestroy();
            createNotification(getString(R.string.disconnected),this.serverResult);
        }else if(onlineStatus == OnlineStatus.ONLINE){
            restartedTime = 0;
            startSendindLocation();
            sendFeedBack();
            startSendWaitingMsg();
            createNotification(getString(R.string.connected), null);
        }
    }

    private void startSendWaitingMsg() {
        startService(new Intent(this, SendWaitingMessagesService.class));
    }

    /**
     * True while WpAdapter holds a token, which stopBackgroundService clears; the broadcast
     * receiver checks it to allow restarts without an account.
     */
    public static boolean isInCache() {
        return WpAdapter.getToken() != null;
    }

}
