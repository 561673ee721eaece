/*
 * Receives connectivity broadcasts and drives the app's online state from them. onReceive acts
 * only while the account or a web token exists, and stores a snapshot of the active network in the
 * static networkStatus. Offline, it stops chat, marks SIP unreachable, clears the status cache and
 * sends an offline status. On a connectivity change while online, it restarts the background
 * service when the previous snapshot was missing or offline, or when the mobile-data flag changed.
 * The snapshot then becomes lastNetworkStatus for the next broadcast, and static helpers classify
 * the active network as online, mobile, Wi-Fi or fast.
 */
package cz.branelix.android.phonelix.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpAdapter;

public class PhonelixNetworkStatus extends BroadcastReceiver {

    private static final String TAG = "PhonelixNetworkStatus";
    public static final String CONNECTION_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Static, so the current and last snapshots persist across receiver instances between
     * broadcasts.
     */
    private static PhonelixNetworkStatus networkStatus; //current status
    private static PhonelixNetworkStatus lastNetworkStatus; //last status
    /**
     * Stays null for a disconnected snapshot, because the one-argument constructor never sets it.
     */
    private Boolean isAsDataConection; //true when on a mobile data connection
    private boolean isConnected; //true when connected

    private PhonelixNetworkStatus(boolean isConnected) {
        this.isConnected = isConnected;
    }

    private PhonelixNetworkStatus(boolean isConnected, boolean isAsDataConection) {
        this.isConnected = isConnected;
        this.isAsDataConection = isAsDataConection;
    }
    public Boolean isAsDataConection() {
        return isAsDataConection;
    }
    public void setAsDataConection(Boolean dataConection) {
        isAsDataConection = dataConection;
    }
    public boolean isConnected() {
        return isConnected;
    }
    public void setConnected(boolean connected) {
        isConnected = connected;
    }




    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive action: " +  intent.getAction() + "");
        // Returns early when neither the account nor a web token exists; in that case
        // lastNetworkStatus is left as it was.
        if(!(PhonelixAcountService.accountExist(context) || (WpAdapter.getToken()!=null))){
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkStatus = createPhonelixNetworkStatus(connectivityManager);

        if (!isOnline()) {
            Log.i(TAG, "aplication going to be offline");

            PhonelixChatManager.onDestroy();
            PhonelixLinphoneManager.setStaticNetworkReachable(false);
            UserStatusChange.resetCache();
            AppStatus.sendStatus(OnlineStatus.OFLINE,context.getString(R.string.internet_is_unavaible));

        }else{
            // While online, other actions only update the stored snapshot.
            if(intent.getAction().equals(CONNECTION_CHANGE)){
                Log.i(TAG, "connectiongChange");
                UserStatusChange.resetCache();
                // Example: switching from Wi-Fi to mobile data while online gives last online true
                // and data flag false then true, so services restart. Staying online on the same
                // kind of network only resets the status cache.
                if(isOnline() && (!isLastNetworkStatusOnline() || hasBeenNetworkChanged())){
                    PhonelixLinphoneManager.setStaticNetworkReachable(true);
                    restartServices(context);
                }
            }
        }

        // Stored after the handling above so that the next broadcast compares against this one.
        lastNetworkStatus = networkStatus;
    }

    private boolean isOnline() {
        return networkStatus.isConnected();
    }

    private boolean isLastNetworkStatusOnline(){
        return lastNetworkStatus!=null && lastNetworkStatus.isConnected();
    }

    private boolean hasBeenNetworkChanged(){
        // True when there is no previous snapshot or when its mobile-data flag differs from the
        // current one.
        return lastNetworkStatus==null || lastNetworkStatus.isAsDataConection() != networkStatus.isAsDataConection();
    }


    private void startConnection() {
        AppStatus.sendStatus(OnlineStatus.CONNECTING,null);
    }


    private void restartServices(Context context) {
        Log.d(TAG,"restartServices start");
        Intent serviceIntent = new Intent(context,BackgroundService.class);
        serviceIntent.setAction("com.phonelix.android.RESTART_BACKGROUND_SERVICES");
        serviceIntent.putExtra("forceInitKey",true);
        // startService delivers this intent to BackgroundService whether or not it is already
        // running.
        context.startService(serviceIntent);
    }

    private void interuptOldBackgroundTask() {
        try{
            BackgroundService backgroundService = BackgroundService.getInstance();
            backgroundService.backgroundServicesInitTask.cancel(true);
        }catch (NullPointerException e){
            Log.i(TAG,"interuptOldBackgroundTask error", e);
        }
    }

    public static PhonelixNetworkStatus createPhonelixNetworkStatus(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return createPhonelixNetworkStatus(connectivityManager);
    }

    public static PhonelixNetworkStatus createPhonelixNetworkStatus(ConnectivityManager connectivityManager){
        PhonelixNetworkStatus statusObject;

        // Connected snapshots get the mobile-data flag; disconnected ones leave it null.
        if(isOnline(connectivityManager)){
            statusObject = new PhonelixNetworkStatus(true,isAsDataConection(connectivityManager));
        }else{
            statusObject = new PhonelixNetworkStatus(false);
        }
        return statusObject;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ret = isOnline(cm);
        Log.d(TAG,"isOnline: " + ret);
        return ret;
    }

    public static boolean isOnline(ConnectivityManager cm) {
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A missing active network counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    public static boolean isAsDataConection(Context context) {
        return isAsDataConection((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static boolean isAsDataConection(ConnectivityManager cm){
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only TYPE_MOBILE gives true; Wi-Fi, other types or no network give false.
        boolean isAsDataConection = (networkInfo!=null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        return isAsDataConection;

    }

    public static boolean isWifiConection(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isWifi = false;
        if(networkInfo!=null){
            isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifi;
    }

    public static boolean isHighBandwidthConnection(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A missing or disconnected network never counts as fast.
        if(ni != null && ni.isConnected())
            return isConnectionFast(ni.getType(),ni.getSubtype());
        else
            return false;
    }


    // Only GPRS, EDGE and iDEN mobile networks count as slow.
    private static boolean isConnectionFast(int type, int subType){
        if(type== ConnectivityManager.TYPE_WIFI){
            return true;

        }else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                default:
                    return true;
            }
        }else{
            // Types other than Wi-Fi and mobile, such as Ethernet, are treated as fast.
            return true;
        }
    }


}
