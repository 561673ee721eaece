package cz.branelix.android.phonelix.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the notification actions of {@link PhonelixNotificationManager} (delete intents and requests to add or
 * clear notifications) and hands them to it.
 */
public class NotificaitonBroadcast extends BroadcastReceiver {

    private static final String TAG = "NotificaitonBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);
        if (action == null) {
            return;
        }
        PhonelixNotificationManager notificationManager = new PhonelixNotificationManager(context);
        switch (action) {
            case PhonelixNotificationManager.NOTIFICATION_DISSMISS:
                notificationManager.clearAllMsgAndCallNotification();
                break;
            case PhonelixNotificationManager.CLEAR_ALL_NOTIFCATION:
                notificationManager.clearCallAllNotification();
                break;
            case PhonelixNotificationManager.DISMISS_MSG_NOTIFICATION:
                notificationManager.dismissMsgNotification(intent);
                break;
            case PhonelixNotificationManager.DISMISS_ALL_FREIND_REQUEST_NOTIFICATION:
                notificationManager.dismissAllFreindRequestNotification();
                break;
            case PhonelixNotificationManager.ADD_MISSED_CALL_NOTIFICATION:
                notificationManager.addMissedCallNotification(intent);
                break;
            case PhonelixNotificationManager.STATUS_NOTIFICATION:
                notificationManager.addStatusAplicationNotification(intent);
                break;
        }
    }
}
