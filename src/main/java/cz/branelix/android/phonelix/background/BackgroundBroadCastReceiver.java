/*
 * Starts the background service or the main activity in response to app broadcasts and boot
 * completion. RESTART_BACKGROUND_SERVICES starts BackgroundService when an account exists or a
 * token is cached, and BOOT_COMPLETED starts it only when an account exists. START_ACTIVITY opens
 * MainActivity. Each action is tested with its own if, so only the branch matching the action
 * runs.
 */
package cz.branelix.android.phonelix.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.other.Log;

public class BackgroundBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = "BackgroundBroadCastReceiver";
    public static final String RESTART_BACKGROUND_SERVICES = "com.phonelix.android.RESTART_BACKGROUND_SERVICES";
    public static final String START_ACTIVITY = "com.phonelix.android.START_ACTIVITY";
    public static final String SEND_POSITION_TO_SERVER = "com.phonelix.android.SEND_POSITION_TO_SERVER";

    public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(RESTART_BACKGROUND_SERVICES)) {
            // The cached-token check lets a restart go ahead while a session token is still held,
            // even without an account. The started intent has no extras, so FORCE_INIT and
            // ONLY_REFRESH read as false.
            if (PhonelixAcountService.accountExist(context) || BackgroundService.isInCache()){
                Log.e(TAG, "ServiceStart");
                context.startService(new Intent(context,BackgroundService.class));
            }
        }
        if (action.equals(START_ACTIVITY)) {
            Log.d(TAG, "startActivity");
            Intent activityIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context, which is not an
            // activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
        if (action.equals(BOOT_COMPLETED)) {
            if(PhonelixAcountService.accountExist(context)){
                Log.e(TAG, "BootComplete");
                context.startService(new Intent(context,BackgroundService.class));
            }
        }
        if(action.equals("com.phonelix.android.STATUS_NOTIFICATION_DISMISS")){
        }
        if(action.equals(SEND_POSITION_TO_SERVER)){
        }
    }

    @Deprecated
    private void statusNotificationDismised(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE).edit();
        editor.putBoolean("app_status_notification", false);
        editor.apply();
    }
}
