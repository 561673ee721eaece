/*
 * Sets up process-wide state when the application starts: it publishes itself as a static context
 * for other code and for Log, deletes the previous log file, registers a receiver for connectivity
 * changes and starts BackgroundService when an account exists. The receiver is unregistered again
 * in onTerminate.
 */
package cz.branelix.android.phonelix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.other.Log;

public class PhonelixAplication extends MultiDexApplication {

    private static final String TAG = "PhonelixAplication";
    public static Context appContext;
    private PhonelixNetworkStatus phonelixNetworkStatus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other steps so that code they reach can already use appContext and
        // Log.
        appContext = this;
        Log.context = this;
        Log.i(TAG, "delete old log: " + Log.deleteLogFile());
        registerOnlineStatusChange();
        runBackgroundServices();
    }

    private void registerOnlineStatusChange() {
        phonelixNetworkStatus = PhonelixNetworkStatus.createPhonelixNetworkStatus(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(phonelixNetworkStatus, intentFilter);
    }

    private void runBackgroundServices() {
        // The service is started only when no instance is running and an account is stored, so a
        // start without a login does nothing here.
        if (BackgroundService.getInstance() == null) {
            if (PhonelixAcountService.accountExist(this)) {
                startService(new Intent(this, BackgroundService.class));
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // that case is ignored.
        try {
            unregisterReceiver(phonelixNetworkStatus);
        } catch (IllegalArgumentException ie) {
        }
    }
}
