/*
 * Registers a single account of type com.phonelix.android with the Android account manager and
 * resets the app when that account disappears. The service listens for account changes between
 * onCreate and onDestroy. When the account is gone and the change was not announced through the
 * binder's isLocalTask, a new thread runs resetAplication, which dismisses notifications, stops
 * the background and SIP managers, chat and databases, and clears the cached status and token.
 * onBind hands authenticator intents the authenticator and every other intent the local binder.
 * Static helpers find, add and remove the account and read per-user preferences.
 */
package cz.branelix.android.phonelix.background;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.accounts.OnAccountsUpdateListener;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.database.ContactDatabase;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpAdapter;

import unnamed.PhonelixAccountService;

public class PhonelixAcountService extends Service implements OnAccountsUpdateListener {


    private static final String TAG = "PhonelixAcountService";

    /**
     * Set through the binder when the app changes accounts itself; onAccountsUpdated reads it and
     * then clears it, so it suppresses the reset check for exactly one account change.
     */
    private boolean isLocalTask = false;
    private AccountManager mAccountMgr;
    public static final String PROFILE = "profile"; //name of the main settings file
    public static final String USER = "user"; //key of the current user's e-mail in the main settings


    @Override
    public void onCreate() {
        super.onCreate();
        mAccountMgr = AccountManager.get(this);
        // A null handler delivers callbacks on the main thread, and false means the listener is
        // not called at once with the current accounts.
        mAccountMgr.addOnAccountsUpdatedListener(this,null,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the account manager stops calling this
        // service after it is destroyed.
        mAccountMgr.removeOnAccountsUpdatedListener(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // The account system binds with ACTION_AUTHENTICATOR_INTENT; an intent with no action, or
        // any other action, gets the local binder.
        if (intent.getAction() != null
                && intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        else
            ret = new PhonelixServiceBinder();
        return ret;
    }



    /**
     * A new authenticator is built on each authenticator bind; it keeps only the context.
     */
    private PhonelixAccountClass getAuthenticator() {
        PhonelixAccountClass accountClass = new PhonelixAccountClass(this);
        return accountClass;
    }


    /**
     * Scans every account visible to the caller and returns the first one of the app's type, or
     * null if there is none. accountExist and the authenticator's one-account rule both rely on
     * this lookup.
     */
    public static Account acountInfo(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccounts();
        for (Account t : accounts) {
                if (t.type.equals("com.phonelix.android")) {
                    return t;
                }
        }
        return null;
    }




    /**
     * Stores the password with the new account and no user data, bypassing the authenticator's
     * addAccount flow.
     */
    public static void addAccount(Context mainActivity, String account, String password) {
        AccountManager accountManager = AccountManager.get(mainActivity);
        Account newAccount = new Account(account, "com.phonelix.android");
        accountManager.addAccountExplicitly(newAccount, password, null);
    }

    public static boolean accountExist(Context context){
        return acountInfo(AccountManager.get(context)) != null;
    }

    /**
     * Removes only the first account of the app's type, logging each type it scans. In a running
     * service this triggers onAccountsUpdated, which resets the app unless isLocalTask was set
     * first.
     */
    public static void deleteAccount(Context context){
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        for (Account t : accounts) {
            Log.d(TAG, "profile: " + t.type);
            if (t.type.equals("com.phonelix.android")) {
                removeAccount(accountManager, t);
                break;
            }
        }
    }

    public static void removeAccount(AccountManager accountManager, Account t) {
        // removeAccountExplicitly exists from API 22. Older releases use the asynchronous
        // removeAccount with no callback, so removal may finish after this method returns.
        if(Build.VERSION.SDK_INT >= 22){
            accountManager.removeAccountExplicitly(t);
        }else{
            accountManager.removeAccount(t,null,null);
        }
    }



    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Log.i("PhonelixAcountService","onAccountsUpdated");
        // Called for changes to any account type. The reset runs only when the app's account no
        // longer exists and the change was not flagged as local.
        if(!accountExist(this) && !isLocalTask){
            Log.i("PhonelixAcountService","phonelixAccountRemoved");
            // The reset runs on a new thread, so this main-thread callback returns at once while
            // services and databases are shut down.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            killAppProcess();
                        }
                    }
            ).start();
        }
        // Cleared after every callback, including ones that reset nothing, so one isLocalTask call
        // covers only the next account change.
        isLocalTask =false;
    }

    private void killAppProcess() {
        resetAplication();
    }

    public void resetAplication(){
        resetAplication(this);
    }
    /**
     * Runs in this order: notifications and status listeners, then the background service and SIP
     * manager (each only if an instance exists), then chat, cached status, both databases and the
     * web token. Being static, it can be called from any context without this service.
     */
    public static void resetAplication(Context context){
        clearAllNotification(context);
        AppStatus.removaAllListener();
        BackgroundService backgroundService = BackgroundService.getInstance();
        if(backgroundService!=null) {
            backgroundService.stopBackgroundService();
        }
        PhonelixLinphoneManager phonelixLinphoneManager = PhonelixLinphoneManager.getInstance();
        if(phonelixLinphoneManager!=null) {
            phonelixLinphoneManager.destroy();
        }
        PhonelixChatManager.onDestroy();
        BackgroundService.currentStatus = null;
        BackgroundService.serverResult = "";
        UserStatusChange.resetCache();
        PhonelixDatabase.getInstance(context).close();
        new ContactDatabase(context).close();
        WpAdapter.nullToken();
        Log.i(TAG,"aplication reset sucefull");
    }

    private static void clearAllNotification(Context context) {
        PhonelixNotificationManager notificationManager = new PhonelixNotificationManager(context);
        notificationManager.dismissStatusNotification();
        notificationManager.clearCallAllNotification();
    }


    /**
     * onBind returns this for every non-authenticator intent. Calling isLocalTask before changing
     * the account keeps onAccountsUpdated from resetting the app.
     */
    public class PhonelixServiceBinder extends PhonelixAccountService.PhonelixAccountServiceStub{

        @Override
        public void isLocalTask() {
            isLocalTask = true;
        }

    }


    /**
     * Authenticator for the app's account type. Only addAccount does real work; the other
     * callbacks return null, return false, throw, or defer to the base class.
     */
    public class PhonelixAccountClass extends AbstractAccountAuthenticator {
        private static final String TAG = "PhonelixAuthenticator";
        private final Context mContext;

        public PhonelixAccountClass(Context context){
            super(context);
            this.mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            Log.i(TAG,"addAccount)");
            final Bundle ret;
            // Only one account is allowed. A second add request shows a toast and returns an error.
            if (accountExist(PhonelixAcountService.this)) {
                Log.i(TAG, "account exists)");
                // Builds the handler on the main looper so the toast shows on the UI thread,
                // whichever thread delivers the authenticator call.
                Handler mHandler = new Handler(getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhonelixAcountService.this, R.string.accoutn_aleready_exists, Toast.LENGTH_LONG).show();
                    }
                });
                ret = new Bundle();
                ret.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
                ret.putString(AccountManager.KEY_ERROR_MESSAGE, getString(R.string.accoutn_aleready_exists));
            } else {
                Log.i(TAG, "account not existat starting parrentActivity)");
                ret = new Bundle();
                // When no account exists, KEY_INTENT makes the account manager launch
                // MainActivity, which receives the response object to report the result.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                ret.putParcelable(AccountManager.KEY_INTENT, intent);
            }
            return ret;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            Log.v(TAG, "confirmCredentials()");
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            Log.v(TAG, "editProperties()");
            // Throwing here makes property editing fail for this account type.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Log.v(TAG, "getAuthToken()");
            return null;
        }

        // Ignore attempts to get a label for the auth token.
        // Null indicates failure.
        @Override
        public String getAuthTokenLabel(String authTokenType) {
            Log.v(TAG, "getAuthTokenLabel()");
            return null;
        }

        // Reports every requested feature as unsupported.
        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Log.v(TAG, "hasFeatures()");
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }

        // Updating credentials is not supported.
        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Log.v(TAG, "updateCredentials()");
            return null;
        }

        @Override
        public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
            Log.e(TAG, "getAccountRemovalAllowed called");
            // Defers to the base class, which allows removal.
            return super.getAccountRemovalAllowed(response, account);
        }


    }

    /**
     * Per-user settings live in a file named after the stored e-mail. With no user stored this is
     * the file named profile, the same name as the main settings file.
     */
    public static SharedPreferences getUserSharePreference(Context mContext) {
        SharedPreferences userDataPref = mContext.getSharedPreferences(getUserEmail(mContext), MODE_PRIVATE);
        return userDataPref;
    }

    public static String getUserEmail(Context mContext){
        SharedPreferences myPref = mContext.getSharedPreferences(PROFILE, MODE_PRIVATE);
        // Returns the string profile when no user has been stored under USER.
        return myPref.getString(USER,"profile");
    }

    public static String getUserName(Context context){
        SharedPreferences userDataPref = getUserSharePreference(context);
        // Returns an empty string when no name is stored for the current user.
        return userDataPref.getString("userName","");
    }




}
