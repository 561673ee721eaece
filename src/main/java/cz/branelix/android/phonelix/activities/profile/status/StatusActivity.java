/*
 * Shows and edits the user's connection state: the SIP registration status with its reason, the
 * chat presence (status text and cloud icon), the count of SIP proxy configs, the count of other
 * logged-in devices on the same account, and an auto-change chat status switch. Listeners are
 * attached in onResume and detached in onPause. Their callbacks can arrive off the UI thread, so
 * each one posts its view work to the main thread. Each status refresh also starts a
 * CurrentStatusTask that fetches the chat status and other-device presences. Chat status changes
 * go through setData, which falls back to ReconnectChatTask when the chat is offline.
 */
package cz.branelix.android.phonelix.activities.profile.status;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.LocalStatusListener;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChange;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusChangeListeners;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.custom_view.checkout_dialog.CheckOutDialog;
import cz.branelix.android.phonelix.custom_view.checkout_dialog.CheckOutDialogListener;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.linphone.core.LinphoneProxyConfig;

/**
 * The screen subscribes to four feeds: AppStatus for SIP status, PhonelixChatManager for local
 * chat status, UserStatusChange for presence updates, and CheckOutDialog for item picks.
 * selectedPosition indexes the parallel arrays PhonelixChatStatus.chatStatuts, chatClouds and
 * getStatuses, so all three must keep the same order.
 */
public class StatusActivity extends PhonelixActivty implements BackgroundComunicator, LocalStatusListener, UserStatusChangeListeners, CheckOutDialogListener {
    private static final String TAG = "TAG";
    public static final String AUTO_CHANGE_CHAT_STATUS_KEY = "autoChangeChatStatusKey";

    TextView txtOtherDevicesNumber;
    TextView txtNumberOfRegisteredNumbers;
    View otherDevices;
    TextView txtStatus;
    TextView txtReason;
    TextView chatStatus;
    TextView chatStatusReason;
    ImageView imgChatStatusCloud;
    View changeChatStatusLayout;
    View autoChangeChatStautsLayout;
    SwitchCompat autoStatusChangeSwitch;
    View activeNumbersLayout;
    int selectedPosition;
    CurrentStatusTask userStatusTask;
    PhonelixChatManager phonelixChatManager;
    ActiveNumberDialog activeNumberDialog;
    OtherDevicesStatus otherDevicesStatusDialog;
    UserStatusChange userStatusChange;
    private SharedPreferences preferences;
    private String otherDevicesText;

    /**
     * Presences of the same account on other devices. It is replaced on each successful fetch and
     * left as it was when the chat is offline.
     */
    private List<Presence> otherPresencesList;
    /**
     * Only refreshes an ActiveNumberDialog that is already open. If getProxyConfigList fails, the
     * dialog is refreshed with null. The registered-number count text is not updated here; it is
     * only set in onResume.
     */
    private BroadcastReceiver linphoneProxyChangeListenr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("proxyRegistationChange") && activeNumberDialog != null) {
                activeNumberDialog.refresh(getProxyConfigList());
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_status);
        userStatusChange = UserStatusChange.getInstance(this);
        phonelixChatManager = userStatusChange.chatManager;
        // The preference file is named after the user's email, so the auto-change setting is kept
        // per account.
        preferences = getSharedPreferences(PhonelixAcountService.getUserEmail(this), MODE_PRIVATE);
        setToolbar();
        getView();
        // setView reads preferences, so preferences must be assigned before this call.
        setView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every registration here has a matching removal in onPause. Without it, the receiver
        // would leak, and unregisterReceiver in onPause would throw on a receiver that was never
        // registered.
        AppStatus.addListener(this);
        PhonelixChatManager.addCurrentStatusListener(this);
        userStatusChange.addListener(this);
        registerLinphoneProxyChangeListener();
        // getLinphoneStatus ends in onStatusChange, so each resume also starts a fresh
        // CurrentStatusTask.
        getLinphoneStatus();
        setActiveProxys();
    }

    private void registerLinphoneProxyChangeListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("proxyRegistationChange");
        registerReceiver(linphoneProxyChangeListenr, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatus.removeListener(this);
        PhonelixChatManager.removeCurrentStatusListener(this);
        userStatusChange.removeStatusChangeListeneres(this);
        // The receiver is registered in onResume and removed here, so it is registered only while
        // the activity is in the foreground.
        unregisterReceiver(linphoneProxyChangeListenr);
    }

    @Override
    public void supportFinishAfterTransition() {
        Intent result = new Intent();
        // Returns the last shown or picked chat status to the caller as the "chatStatus" extra. If
        // no status was ever shown, selectedPosition is still 0.
        result.putExtra("chatStatus", PhonelixChatStatus.chatStatuts[selectedPosition]);
        setResult(RESULT_OK, result);
        super.supportFinishAfterTransition();
    }

    private void getView() {
        txtStatus = (TextView) findViewById(R.id.txtOnlineStatus);
        txtReason = (TextView) findViewById(R.id.txtReason);
        chatStatus = (TextView) findViewById(R.id.txtChatStatus);
        chatStatusReason = (TextView) findViewById(R.id.txtChatReason);
        imgChatStatusCloud = (ImageView) findViewById(R.id.imgChatStatusCloud);
        changeChatStatusLayout = findViewById(R.id.changeChatStatusLayout);
        autoStatusChangeSwitch = (SwitchCompat) findViewById(R.id.switchAutoStatusChange);
        autoChangeChatStautsLayout = findViewById(R.id.autoChangeChatStautsLayout);
        activeNumbersLayout = findViewById(R.id.activeNumbersLayout);
        txtNumberOfRegisteredNumbers = (TextView) findViewById(R.id.txtNumberOfRegisteredNumbers);
        otherDevices = findViewById(R.id.otherConnectedDevicesLayout);
        txtOtherDevicesNumber = (TextView) findViewById(R.id.txtNumberOfOthersDevices);
    }

    private void setView() {
        changeChatStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing chat status needs a connection. When offline, the picker is not shown
                // and only a toast appears.
                if (isOnline()) {
                    CheckOutDialog dialog = new CheckOutDialog();
                    String text = getString(R.string.choose_chat_status);
                    // The picker gets the status labels, cloud drawables and current selection. A
                    // pick comes back through onCheckOutItemClick.
                    dialog.setDialog(text, PhonelixChatStatus.getStatuses(StatusActivity.this), PhonelixChatStatus.getChatCloudsDrawable(StatusActivity.this), selectedPosition);
                    dialog.show(getSupportFragmentManager(), "SetOnlineStatusDialog");
                } else {
                    Toast.makeText(StatusActivity.this, R.string.have_to_be_connected_to_change_this, Toast.LENGTH_SHORT).show();
                }
            }
        });
        activeNumbersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNumbersOfProxy returns 0 when the SIP core is unavailable, so the dialog
                // opens only if at least one proxy exists.
                if (getNumbersOfProxy() > 0) {
                    activeNumberDialog = new ActiveNumberDialog();
                    try {
                        activeNumberDialog.setDialog(StatusActivity.this, getProxyConfigList());
                        activeNumberDialog.show(getSupportFragmentManager(), "ActiveNumberDialog");
                    } catch (NullPointerException e) {
                        Log.e(TAG, "activeNumberDialog showRequest error", e);
                        activeNumberDialog = null;
                        Toast.makeText(StatusActivity.this, R.string.unavailable_at_the_moment, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        otherDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list stays null until the first successful fetch in getOtherDevicesData, so
                // taps do nothing until then.
                if (otherPresencesList != null && otherPresencesList.size() > 0) {
                    otherDevicesStatusDialog = new OtherDevicesStatus();
                    otherDevicesStatusDialog.setDialog(StatusActivity.this, otherPresencesList, new OtherDevicesStatus.OtherDevicesDialogListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the reference on dismiss stops onStatusChange(String) from
                            // refreshing a dialog that is no longer shown.
                            otherDevicesStatusDialog = null;
                        }
                    });
                    otherDevicesStatusDialog.show(getSupportFragmentManager(), "OtherDevicesStatusDialog");
                }
            }
        });
        autoChangeChatStautsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row only flips the switch. Persisting the new value is left to the
                // switch's change listener below.
                autoStatusChangeSwitch.setChecked(!autoStatusChangeSwitch.isChecked());
            }
        });
        // The initial value is set before the listener is attached, so loading it does not write
        // it back. With no stored value, the default is on.
        autoStatusChangeSwitch.setChecked(preferences.getBoolean(AUTO_CHANGE_CHAT_STATUS_KEY, true));
        autoStatusChangeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(AUTO_CHANGE_CHAT_STATUS_KEY, b);
                editor.apply();
            }
        });
    }

    private void setActiveProxys() {
        int numberOfActiveNumbers = getNumbersOfProxy();
        txtNumberOfRegisteredNumbers.setText(String.valueOf(numberOfActiveNumbers));
    }

    /**
     * Returns null instead of throwing when the SIP manager or its core is missing, so callers
     * must allow for null.
     */
    private LinphoneProxyConfig[] getProxyConfigList() {
        try {
            return PhonelixLinphoneManager.getInstance().getLinphoneCore().getProxyConfigList();
        } catch (NullPointerException e) {
            Log.e(TAG, "getProxyConfigList error", e);
            return null;
        }
    }

    /**
     * Returns 0 when the manager, core or config list is null. For example, with two registered
     * proxies the row shows "2".
     */
    private int getNumbersOfProxy() {
        int i = 0;
        try {
            i = PhonelixLinphoneManager.getInstance().getLinphoneCore().getProxyConfigList().length;
        } catch (NullPointerException e) {
            Log.e(TAG, "getNumbersOfProxy error", e);
        }
        return i;

    }

    private void getLinphoneStatus() {
        OnlineStatus currentStatus = BackgroundService.currentStatus;
        // With no status published yet, the screen shows CONNECTING with an empty reason, not a
        // blank state.
        if (currentStatus == null) {
            onStatusChange(OnlineStatus.CONNECTING, "");
        } else {
            onStatusChange(currentStatus, BackgroundService.serverResult);
        }
    }

    @Override
    public void onStatusChange(final OnlineStatus onlineStatus, final String serverResult) {
        // Can be called from a background thread, so the view updates are posted to the UI
        // thread. getCurrentChatStatus starts a new status task on every call, including each
        // onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the offline case shows the server's text. For example, OFLINE with a server
                // result displays that text as the reason, while CONNECTING shows the waiting
                // string regardless of serverResult.
                if (onlineStatus == OnlineStatus.OFLINE) {
                    txtReason.setText(serverResult);
                } else if (onlineStatus == OnlineStatus.CONNECTING) {
                    txtReason.setText(R.string.waiting_please);
                } else {
                    txtReason.setText(R.string.everything_is_allright);
                }
                txtStatus.setText(OnlineStatus.getStatus(StatusActivity.this, onlineStatus));
                getCurrentChatStatus();
            }
        });
    }

    /**
     * Choosing OFFLINE saves the choice and disconnects the chat. Any other status is sent as a
     * presence mode with an empty message. If the chat is offline, the choice is still saved, and
     * the UI waits for ReconnectChatTask to succeed before showing it.
     */
    private void setData(int position) {
        PhonelixChatStatusTypes phonelixChatStatusTypes = PhonelixChatStatus.chatStatuts[position];
        try {
            if (phonelixChatStatusTypes == PhonelixChatStatusTypes.OFFLINE) {
                phonelixChatManager.saveChatStatus(phonelixChatStatusTypes);
                PhonelixChatManager.disconnect();
                setChatData(position);
            } else {
                phonelixChatManager.setPrezenceMode((PhonelixChatStatus.chatStatuts[position]), "", true);
                setChatData(position);
            }
        } catch (PhonelixChatOfflineException exception) {
            Log.i(TAG, "setData error", exception);
            phonelixChatManager.saveChatStatus(phonelixChatStatusTypes);
            new ReconnectChatTask(StatusActivity.this, position).execute();
        }
    }

    /**
     * Reads the saved index under "lastChatStatusKey", defaulting to 0, and maps it through
     * chatStatuts. A stored index outside that array would throw.
     */
    private PhonelixChatStatusTypes getLastSaveChatStatus() {
        SharedPreferences preferences = getSharedPreferences(PhonelixAcountService.getUserEmail(this), MODE_PRIVATE);
        int position = preferences.getInt("lastChatStatusKey", 0);
        return PhonelixChatStatus.chatStatuts[position];
    }

    /**
     * Updates the label, the cloud icon and selectedPosition together, so the picker and the
     * activity result always match what is shown. When offline, the other-devices row is hidden
     * and a reason line is shown in its place.
     */
    private void setChatData(int position) {
        setOnlineStatusText(PhonelixChatStatus.getStatuses(this)[position]);
        imgChatStatusCloud.setImageDrawable(ContextCompat.getDrawable(this, PhonelixChatStatus.chatClouds[position]));
        selectedPosition = position;
        if (!isOnline()) {
            chatStatusReason.setVisibility(View.VISIBLE);
            otherDevices.setVisibility(View.GONE);
            chatStatusReason.setText(R.string.unavailable_at_the_moment);
        } else {
            chatStatusReason.setVisibility(View.GONE);
            otherDevices.setVisibility(View.VISIBLE);
        }
    }

    private void setOnlineStatusText(String online) {
        chatStatus.setText(online);
    }

    /**
     * Each call replaces userStatusTask with a new task, so overlapping calls can leave several
     * tasks running. The loading text is shown only when userStatusChange is null.
     */
    private void getCurrentChatStatus() {
        userStatusTask = new CurrentStatusTask(StatusActivity.this, userStatusChange == null);
        userStatusTask.start();
    }

    @Override
    public void onLocalStatusChange(PhonelixChatStatusTypes phonelixChatStatusTypes) {
        // The position is resolved on the calling thread. Only the view update is posted to the
        // main looper.
        final int position = PhonelixChatStatus.getListStatusListPosition(phonelixChatStatusTypes);
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setChatData(position);
            }
        });
    }

    @Override
    public void onCheckOutItemClick(int position) {
        setData(position);
    }

    @Override
    public void onStatusChange(String from) {
        // Only presence updates from the user's own account matter here, because they describe the
        // user's other devices. The fetch runs on the calling thread, and only the view update is
        // posted to the UI thread.
        if (PhonelixAcountService.getUserEmail(this).equals(from)) {
            getOtherDevicesData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setOtherDevices();
                    if (otherDevicesStatusDialog != null) {
                        otherDevicesStatusDialog.refresh(otherPresencesList);
                    }
                }
            });
        }
    }

    @Override
    public void onStatusOffline() {

    }

    @WorkerThread
    private void getOtherDevicesData() {
        try {
            // checkIfIsOnline throws when the chat is offline. In that case the count text is
            // blanked and otherPresencesList keeps its previous value.
            PhonelixChatManager.checkIfIsOnline();
            otherPresencesList = userStatusChange.getOthresLoginPresences();
            // For example, three presences on other devices give the text "3".
            otherDevicesText = String.valueOf(otherPresencesList.size());
        } catch (PhonelixChatOfflineException e) {
            Log.d(TAG, "isOfline");
            otherDevicesText = "";
        }
    }

    @UiThread
    private void setOtherDevices() {
        // otherDevicesText is null until the first fetch, so an earlier call leaves the current
        // text, such as the loading string, in place.
        if (preferences != null && otherDevicesText != null) {
            txtOtherDevicesNumber.setText(otherDevicesText);
        }
    }

    /**
     * This is an inner class, so it uses the activity's progress dialog and setChatData. The UI
     * changes to the chosen position only when the reconnect succeeds. On failure, the progress
     * dialog closes and the old status stays on screen.
     */
    public final class ReconnectChatTask extends AsyncTask<Void, Void, Boolean> {

        private final int position;
        private final Context context;

        public ReconnectChatTask(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setProgresDialog must run before show so that progressDialog refers to a dialog
            // built with this message.
            setProgresDialog(getString(R.string.waiting_please));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                // A missing background service counts as a failed reconnect, so onPostExecute
                // leaves the displayed status unchanged.
                if (BackgroundService.getInstance() == null) {
                    return false;
                }
                recconectChat();
                return true;
            } catch (PhonelixChatOfflineException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                setChatData(position);
            }
        }

        /**
         * The null check is repeated because the service instance is read again here and can be
         * gone after the check in doInBackground.
         */
        private void recconectChat() throws PhonelixChatOfflineException {
            BackgroundService backgroundService = BackgroundService.getInstance();
            if (backgroundService != null) {
                backgroundService.reconnectChat();
            }
        }
    }

    /**
     * Reuses UserStatusTask to load the current chat status, then also loads the other-device
     * presences on the same worker thread.
     */
    public final class CurrentStatusTask extends UserStatusTask {

        public CurrentStatusTask(Activity context, boolean showLoading) {
            // The task is created on the UI thread by getCurrentChatStatus, so setting the loading
            // text here is a view update on that thread.
            super(context, null, null, null);
            if (showLoading) {
                txtOtherDevicesNumber.setText(R.string.loading);
            }
        }

        @Override
        public void onComplete(ImageView imageView) {

        }

        @Override
        public void run() {
            // super.run runs first. getOtherDevicesData then runs on this worker thread, and only
            // the text update is posted to the main looper.
            super.run();
            getOtherDevicesData();
            setUiFromWorkerThread();
        }

        @WorkerThread
        private void setUiFromWorkerThread() {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setOtherDevices();
                }
            });
        }

        @Override
        public void onPostExecute(PhonelixChatStatus chatStatus) {
            super.onPostExecute(chatStatus);
            // Converts the fetched status type to its index in the shared status arrays before
            // updating the chat views.
            int listPosition = PhonelixChatStatus.getListStatusListPosition(chatStatus.getTypes());
            setChatData(listPosition);
        }
    }
}
