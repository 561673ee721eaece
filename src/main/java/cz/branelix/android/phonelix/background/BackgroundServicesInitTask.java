/*
 * Runs a login and connection sequence for the account on a background thread. After preparing the
 * Linphone manager and WpServices, it either refreshes the existing SIP registrations, chat and
 * cloud contacts, or does a full setup. The full setup logs in to WpServices when there is no
 * token, fetches SIP numbers and accounts, picks the default account, and reads its security
 * protocol and CLIP data. It then initialises or refreshes Linphone, connects chat, copies
 * settings into static fields of settings activities and starts a cloud contact import. Failures
 * go through the abstract broadcast and restart hooks that a subclass implements.
 */
package cz.branelix.android.phonelix.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.my_acount.MyAccountActivty;
import cz.branelix.android.phonelix.activities.profile.setting.CallSecurityActivty;
import cz.branelix.android.phonelix.activities.profile.setting.CallsSettingsActivty;
import cz.branelix.android.phonelix.activities.profile.setting.PositionSettingActivity;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactImportTask;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixAccount;
import cz.branelix.android.phonelix.other.PhonelixRecordInformation;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.sip.PhonelixSipAccount;
import cz.branelix.android.phonelix.wp.WpAdapter;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public abstract class BackgroundServicesInitTask extends WpServicesTask<Void, Void, Void> {

    /**
     * True from onPreExecute until onPostExecute or onCancelled runs; nothing else in this class
     * changes it.
     */
    public boolean isRunning;
    private static final String TAG = "BackgroundServicesInitTask";
    private final Context context;
    private final String mEmail;
    private final String mPassword;
    private PhonelixLinphoneManager phonelixLinphoneManager;
    /**
     * Selects the short refresh path in doInBackground instead of the full init.
     */
    private final boolean onlyRefresh;

    public BackgroundServicesInitTask(Context context, String email, String password, boolean onlyRefresh) {
        this.context = context;
        mEmail = email;
        mPassword = password;
        this.onlyRefresh = onlyRefresh;
    }

    private PhonelixChatManager phonelixChatManager;

    @CallSuper
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
    }

    @Override
    protected Void doInBackground(Void... v) {
        // The whole run holds this task's monitor, so other code synchronizing on the same
        // instance waits until the sequence ends.
        synchronized (BackgroundServicesInitTask.this) {
            try {
                // Obtained before either path, because both the refresh and the init branches call
                // into the manager.
                phonelixLinphoneManager = PhonelixLinphoneManager.getInstance(context); // we need it everywhere
                Log.d(TAG, "backgroundService task start");
                initWpService(context);
                Log.d(TAG, "WpServices inited refresh only: " + onlyRefresh);
                if (onlyRefresh) {
                    onlyRefresh();
                } else {
                    init();
                }
            } catch (NullPointerException | InterruptedException e) {
                Log.e(TAG, "initError", e);
            }
            return null;
        }
    }

    @CallSuper
    @Override
    protected void onPostExecute(final Void success) {
        super.onPostExecute(success);
        isRunning = false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isRunning = false;
    }

    private void onlyRefresh() {
        // A refresh is possible only when a manager instance already exists; otherwise the full
        // init runs instead.
        if (PhonelixLinphoneManager.getInstance() != null) {
            refreshRegisters();
            connectChat();
            importCloudContacts();
            Log.d(TAG, "onlyRefresh complete");
        } else {
            init();
        }
    }

    private void init() {
        Log.d(TAG, "init was been called");
        // 1. show the connecting state
        if (getCurrentOnlineStatus() == null) {
            Log.d(TAG, "sendConnecting Broadcast");
            serviceSendBroadcastTaskRequest(OnlineStatus.CONNECTING, "");
        }
        // 2.  WpServices check username/login and update account if neccessary
        if (WpAdapter.getToken() == null) {
            try {
                Log.d(TAG, "init WpServices");
                // Only runs when no token is held; otherwise wpServices keeps whatever value it
                // had after initWpService.
                wpServices = new WpServices(context, mEmail, mPassword);
                refreshName(wpServices.getAccount());  // update the stored user name
            } catch (Exception e) {
                Log.e(TAG, "getPerson error", e);
                // An interrupt just ends init, with no offline broadcast or restart, while other
                // errors report OFLINE with the exception message and request a restart.
                if (!(e instanceof InterruptedException)) {
                    serviceSendBroadcastTaskRequest(OnlineStatus.OFLINE, e.getMessage());
                    restartServiceTaskRequest();
                }
                return;
            }
        }
        // 3. get sip numbers
        Log.d(TAG, "getting SipNumbers");
        List<String> sipNumbers = getSipNumbers();
        if (!isCancelled()) {
            // getSipNumbers swallows errors and returns null, so null means the fetch failed,
            // while an empty list means the account has no numbers.
            if (sipNumbers == null) {
                serviceSendBroadcastTaskRequest(OnlineStatus.OFLINE, getString(R.string.get_sip_numbers_error));
                restartServiceTaskRequest();
            } else if (sipNumbers.size() == 0) {
                serviceSendBroadcastTaskRequest(OnlineStatus.OFLINE, getString(R.string.accenout_has_not_any_inter_numbers));
                restartServiceTaskRequest();
            } else {
                // 4. sip accounts and the default one
                List<PhonelixSipAccount> sipAcountList;
                try {
                    Log.d(TAG, "getting current Sip Number");
                    sipAcountList = getSipAcount(sipNumbers);
                } catch (Exception e) {
                    Log.e(TAG, "getSipAccount error", e);
                    if (!(e instanceof InterruptedException)) {
                        serviceSendBroadcastTaskRequest(OnlineStatus.OFLINE, e.getMessage());
                        restartServiceTaskRequest();
                    }
                    return;
                }
                // getSipAcount has already marked one entry as default, using the stored position.
                PhonelixSipAccount defaultSipAccount = PhonelixSipAccount.getDefault(sipAcountList);
                // 5. get SecurityProtocol
                Log.d(TAG, "getting SecurityProtocol");
                SecurityProtocol securityProtocol = getSecurityProtocol(defaultSipAccount.getUserName());
                // 6. get the CLIP number
                Log.d(TAG, "getting the ClipNumber");
                String clipNumber = getClipNumber(defaultSipAccount.getUserName());
                // 7.  get ClipNumbers
                Log.d(TAG, "getting ClipNmbers");
                List<String> clipNumbers = getClipNumbers();
                // 8. linphone init,call this method only when we need login or relogin
                if (securityProtocol != null) {
                    Log.d(TAG, "phonelixLinphoneManager init");
                    phonelixLinphoneManager.postInit(defaultSipAccount.getDomain(), sipAcountList, securityProtocol);
                }

                // 8.1. if phonelixLinphoneManager already exists, only refresh it.
                else if (PhonelixLinphoneManager.getInstance() != null) {
                    Log.d(TAG, "refreshRegisters start");
                    refreshRegisters();
                } else if (PhonelixLinphoneManager.getInstance() == null && !isCancelled()) {
                    serviceSendBroadcastTaskRequest(OnlineStatus.OFLINE, getString(R.string.linphone_registration_faild));
                    restartServiceTaskRequest();
                    return;
                }
                // 9. connect chat
                connectChat();
                // 10. preload values so the settings screens need no async calls
                preLoadingValues(defaultSipAccount.getUserName(), sipNumbers, clipNumber, clipNumbers, securityProtocol);
                // 11. finally start import contacts from the cloud service
                importCloudContacts();
                Log.d(TAG, "complete");
            }
        }
    }

    private void refreshRegisters() {
        phonelixLinphoneManager = PhonelixLinphoneManager.getInstance();
        phonelixLinphoneManager.refreshRegisters();
    }

    private void importCloudContacts() {
        Log.d(TAG, "start importCloudContacts");
        PhonelixContactImportTask phonelixContactImportTask = new PhonelixContactImportTask(context, null);
        phonelixContactImportTask.startTask(wpServices);
    }

    private void connectChat() {
        Log.i(TAG, "connectChat");
        Log.i(TAG, "email:" + mEmail);
        // Chat connects unless the user switched it off, but it also connects when the chat
        // manager already reports online, even if switched off.
        if (!isChatOffByUser() || PhonelixChatManager.isOnline()) {
            Log.i(TAG, "startChatConnection");
            try {
                phonelixChatManager = new PhonelixChatManager(context);
                phonelixChatManager.connectAndLoginRequest(mEmail, mPassword);
            } catch (SmackException | IOException | XMPPException | InterruptedException e) {
                // Already being logged in is treated as success: ONLINE is broadcast and the last
                // chat status is restored instead of restarting.
                if (e instanceof SmackException.AlreadyLoggedInException) {
                    phonelixChatManager.sendBroadCast(OnlineStatus.ONLINE, "");
                    phonelixChatManager.setLastChatStatus();
                } else {
                    Log.e(TAG, "ChatConnection error", e);
                    phonelixChatManager.sendBroadCast(OnlineStatus.OFLINE, getString(R.string.chat_connection_error));
                    restartServiceTaskRequest();
                }
            }
        } else {
            // With chat switched off by the user, ONLINE is still broadcast through the static
            // helper without connecting.
            PhonelixChatManager.sendBroadCast(context, OnlineStatus.ONLINE, "");
        }
    }

    private String getString(@StringRes int id) {
        return context.getString(id);
    }

    public boolean isChatOffByUser() {
        return PhonelixChatSuperClass.isChatOffByUser(context);
    }

    /**
     * this method will prefload value etc we need, so we don't do async call to wpService
     */
    private void preLoadingValues(String sipUserName, List<String> sipNumbers, String clipNumber, List<String> clipNumbers, SecurityProtocol securityProtocol) {
        // sipNumbers is non-null here because init checked it, while clipNumbers may be null since
        // getClipNumbers swallows errors, so only that copy is guarded.
        ArrayList<String> sipNumbersList = new ArrayList<>(sipNumbers);
        ArrayList<String> clipNumbersList = clipNumbers == null ? null : new ArrayList<>(clipNumbers);
        // Called outside the try below, so an exception from it is not caught in this method.
        PhonelixRecordInformation phonelixRecordInformation = wpServices.getRecordingData(sipUserName);
        Boolean isClipActive = null;
        Boolean isClirActive = null;
        List<SecurityProtocol> avaibleListProtocols = null;
        Boolean isAllowedLocationTracking = null;
        Boolean isShareingLocation = null;
        // The calls run in order, and the first one that throws skips the rest. For example, if
        // isClirActive fails, the protocol list and both location flags stay null and are
        // published as null.
        try {
            isClipActive = wpServices.isClipActive(sipUserName);
            isClirActive = wpServices.isClirActive(sipUserName);
            avaibleListProtocols = wpServices.getAvailableSipSecurity(sipUserName);
            isAllowedLocationTracking = wpServices.isLocationTracked();
            isShareingLocation = wpServices.isLocationShared();
        } catch (Exception e) {
            Log.w(TAG, "preLoadingValues error", e);
        }
        // Publishes the values into static fields that the settings screens read directly.
        MyAccountActivty.isClipActive = isClipActive;
        MyAccountActivty.sipNumbers = sipNumbersList;
        MyAccountActivty.selectedClipNumber = clipNumber;
        MyAccountActivty.clipNumbers = clipNumbersList;
        CallsSettingsActivty.phonelixRecordInformation = phonelixRecordInformation;
        CallsSettingsActivty.isClirActive = isClirActive;
        CallsSettingsActivty.currentClipNumber = clipNumber;
        CallsSettingsActivty.clipNumbers = clipNumbersList;
        CallsSettingsActivty.selectedSecurityProtocol = securityProtocol;
        CallSecurityActivty.selectedSecurityProtocol = securityProtocol;
        CallSecurityActivty.avaibleListProtocols = avaibleListProtocols;
        PositionSettingActivity.isAllowedLocationTracking = isAllowedLocationTracking;
        PositionSettingActivity.isShareingLocation = isShareingLocation;
    }


    private void refreshName(PhonelixAccount phonelixAccount) {
        // Preferences live in a file named after the user's email; the name is stored under the
        // key userName.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", phonelixAccount.getName());
        editor.apply();
    }

    /**
     * Returns null on any failure instead of throwing, which init reports as a fetch error.
     */
    private List<String> getSipNumbers() {
        List<String> sipNumcers = null;
        try {
            sipNumcers = wpServices.getSipPhoneNumbers();
        } catch (Exception e) {
            /// do nothing
        }
        return sipNumcers;
    }

    private List<String> getClipNumbers() {
        List<String> clipNumbers = null;
        try {
            clipNumbers = wpServices.getClipNumbers();
        } catch (Exception e) {
            /// do nothing
        }
        return clipNumbers;
    }

    private List<PhonelixSipAccount> getSipAcount(List<String> sipNumberList) throws Exception {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A stored index at or past the list size is reset. With two accounts and a stored value
        // of 3, account 0 becomes default and 0 is written back. The caller guarantees a non-empty
        // list, so get(0) is valid.
        int numberPosition = sharedPreferences.getInt("positionINsipphoneList", 0);
        ArrayList<PhonelixSipAccount> sipAccountList = new ArrayList<>();
        for (String sipNumber : sipNumberList) {
            // One WpServices request is made per SIP number; any failure propagates to init, which
            // reports OFLINE and restarts.
            PhonelixSipAccount phonelixSipAccount = new PhonelixSipAccount(wpServices.getSipAcount(sipNumber));
            sipAccountList.add(phonelixSipAccount);
        }
        if (numberPosition >= sipAccountList.size()) {
            sipAccountList.get(0).setDefault(true);
            editor.putInt("positionINsipphoneList", 0);
        } else {
            sipAccountList.get(numberPosition).setDefault(true);
        }
        editor.apply();
        return sipAccountList;
    }

    private String getClipNumber(String sipUserName) {
        String number = null;
        try {
            number = wpServices.getClipNumber(sipUserName);
        } catch (Exception e) {
            /// do nothing
        }
        return number;
    }

    /**
     * A null result here stops init from calling postInit and makes it fall back to refreshing or
     * going offline.
     */
    private SecurityProtocol getSecurityProtocol(String sipUserName) {
        SecurityProtocol securityProtocol = null;
        try {
            securityProtocol = wpServices.getSipSecurity(sipUserName);
        } catch (Exception e) {
            /// do nothing
        }
        return securityProtocol;
    }

    /**
     * Subclass hooks: report a status with a message, and ask for the service task to be restarted
     * after a failure.
     */
    public abstract void serviceSendBroadcastTaskRequest(OnlineStatus onlineStatus, String msg);

    public abstract void restartServiceTaskRequest();

    /**
     * Must return null when no status has been reported yet, which makes init broadcast
     * CONNECTING.
     */
    public abstract OnlineStatus getCurrentOnlineStatus();
}
