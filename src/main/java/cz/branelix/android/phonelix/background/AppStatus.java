/*
 * Turns status intents from SIP registration, the background service and chat into one app-wide
 * online status and passes it to registered BackgroundComunicator listeners. statusUpdate lazily
 * creates a single instance and hands each intent to onReceive, which picks a handler by action.
 * The handlers hold back ONLINE until SIP registration and chat are both up, or chat is turned off
 * by the user. In that case they ask BackgroundService for a refresh start instead of reporting.
 * The listener list is static and shared by all callers, and the background service puts itself
 * first in it.
 */
package cz.branelix.android.phonelix.background;

import android.content.Context;
import android.content.Intent;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import java.util.ArrayList;

import org.linphone.core.LinphoneCore;

public class AppStatus {
    private static final String TAG = "AppStatus";
    public static final String CHAT_STATUS = "com.phonelix.android.CHAT_STATUS";
    public static final String LINPHONE_REGISTRATION_CHANGE = "com.phonelix.android.LINPHONE_REGISTRATION_STATE";
    public static final String PHONELIX_SERVICES = "com.phonelix.android.PHONELIX_SERVICES";


    private static AppStatus instance;
    /**
     * Static, so listeners registered before the first statusUpdate are kept; sendStatus notifies
     * them in list order.
     */
    private static ArrayList<BackgroundComunicator> comunicators;

    private Context context;

    static {
        comunicators = new ArrayList<>();
    }

    public static void statusUpdate(Context context, Intent intent) {
        if (instance == null) {
            instance = new AppStatus();
        }
        instance.onReceive(context, intent);
    }

    /**
     * Expects the intent to carry extras and an action; status, msg and errorType are read before
     * dispatch, and any other action is only logged.
     */
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        OnlineStatus onlineStatus = (OnlineStatus) intent.getExtras().get("status");
        String message = intent.getExtras().getString("msg");
        String errorType = intent.getExtras().getString("errorType");
        Log.e(TAG, "onlineStatus:" + onlineStatus + " message:" + message);
        if (intent.getAction().equals(LINPHONE_REGISTRATION_CHANGE)) {
            getLinphoneRegistrationState(message,errorType);
        }else if (intent.getAction().equals(PHONELIX_SERVICES)) {
            sendPhonelixServiceStatus(onlineStatus, message);
        } else if (intent.getAction().equals(CHAT_STATUS)) {
            sendChatStatus(onlineStatus, message);
        }
    }

    /**
     * The device network check comes first, so any registration state while the network is down
     * reports OFLINE with the no-internet text. States other than progress, failed and ok, and a
     * null string, send nothing.
     */
    private void getLinphoneRegistrationState(String serverRequestString, String errorType) {
        if (serverRequestString != null) {
            if(!isOnline()) {
                sendLinphoneStatus(OnlineStatus.OFLINE,this.context.getString(R.string.internet_is_unavaible));
            }else if (serverRequestString.equals(LinphoneCore.RegistrationState.RegistrationProgress.toString())) {
                sendLinphoneStatus(OnlineStatus.CONNECTING, "");
            } else if (serverRequestString.equals(LinphoneCore.RegistrationState.RegistrationFailed.toString()) && isOnline()) {
                sendLinphoneStatus(OnlineStatus.OFLINE, generateREgistrationFailMsg(errorType));
            } else if (serverRequestString.equals(LinphoneCore.RegistrationState.RegistrationOk.toString())) {
                sendLinphoneStatus(OnlineStatus.ONLINE, "");
            }
        }
    }

    /**
     * Appends the error type in parentheses when present: errorType "timeout" gives the failure
     * text followed by "(timeout)". Null or empty leaves the text unchanged.
     */
    private String generateREgistrationFailMsg(String errorType){
        String msg = this.context.getString(R.string.linphone_registration_faild);
        if(errorType != null && !errorType.equals("")){
            msg= msg+ "("+errorType+")";
        }
        return msg;
    }

    private boolean isAppOnline() {
        return BackgroundService.isOnline();
    }

    private boolean isAppOffline() {
        return BackgroundService.currentStatus == OnlineStatus.OFLINE;
    }

    private boolean isOnline(){
        return PhonelixNetworkStatus.isOnline(this.context);
    }

    private void sendLinphoneStatus(OnlineStatus status, String message) {
        Log.i(TAG, "sendLinphoneStatus: " + status);
        // A SIP ONLINE goes out only when chat is also online or turned off by the user; otherwise
        // a refresh start is requested and no status is sent.
        if (status == OnlineStatus.ONLINE && !PhonelixChatSuperClass.isChatOffByUser(context) && !isChatOnline()) {
            Log.i(TAG, "waiting to chat with online status");
            restartServiceRequest();
        } else {
            sendStatus(status, message);
        }
    }

    private void sendPhonelixServiceStatus(OnlineStatus status, String message) {
        Log.i(TAG, "sendPhonelixServiceStatus: " + status);
        // ONLINE needs SIP online and chat online, unless the user turned chat off; any other
        // status is passed on at once.
        if (status == OnlineStatus.ONLINE
                && ((!PhonelixChatSuperClass.isChatOffByUser(context) && !isChatOnline()) || !isLinphoneOnline())) {
            Log.i(TAG, "waiting to chat with online status");
            restartServiceRequest();
        } else {
            sendStatus(status, message);
        }
    }

    private void sendChatStatus(OnlineStatus status, String message) {
        Log.i(TAG, "sendChatStatus: " + status);
        // A chat ONLINE while SIP is down triggers a refresh; any other chat status goes out only
        // while SIP is online, so a chat OFLINE is dropped once SIP is already down.
        if (status == OnlineStatus.ONLINE && !isLinphoneOnline()) {
            Log.i(TAG, "waiting to linphone to registration");
            restartServiceRequest();
        } else if (isLinphoneOnline()) {
            sendStatus(status, message);
        }
    }

    private void restartServiceRequest() {
        restartService();
    }

    /**
     * Starts BackgroundService directly with ONLY_REFRESH set, so its onStartCommand can hand a
     * refresh-only flag to the init task instead of doing a full init.
     */
    private void restartService() {
        Log.d("AppStatus", "restartServices start");
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction(BackgroundBroadCastReceiver.RESTART_BACKGROUND_SERVICES);
        intent.putExtra(BackgroundService.ONLY_REFRESH, true);
        context.startService(intent);
    }

    private boolean isChatOnline() {
        return PhonelixChatManager.isOnline();
    }


    private boolean isLinphoneOnline() {
        boolean result = PhonelixLinphoneManager.isOnline();
        Log.e(TAG, "isLinphoneOnline result " + result);
        return result;
    }

    /**
     * A null message becomes an empty string, so listeners never receive null; with no listeners
     * nothing happens. Listeners run synchronously on the caller's thread.
     */
    public static void sendStatus(OnlineStatus onlineStatus, String message) {
        if (comunicators == null || comunicators.size() == 0)
            return;

        if (message == null) {
            message = "";
        }

        Log.d(TAG, "sendStatus: " + onlineStatus);
        for (BackgroundComunicator communicator : comunicators) {
            communicator.onStatusChange(onlineStatus, message);
        }
    }

    /**
     * Inserts at the front so the background service stores the new status before other listeners
     * run; the contains check stops repeated registration from adding duplicates.
     */
    public static void addBackgroundServiceListener(BackgroundComunicator communicator) {
        if (!comunicators.contains(communicator))
            comunicators.add(0, communicator);
    }

    public static void addListener(BackgroundComunicator communicator) {
        if (!comunicators.contains(communicator))
            comunicators.add(communicator);
    }

    public static void removeListener(BackgroundComunicator communicator) {
        comunicators.remove(communicator);
    }

    /**
     * Called when the background service stops; after it, sendStatus does nothing until listeners
     * are added again.
     */
    public static void removaAllListener() {
        comunicators.clear();
    }
}
