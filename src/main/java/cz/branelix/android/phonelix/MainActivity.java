/*
 * Main tabbed screen: toolbar buttons switch pager pages by index, and the toolbar shows a
 * connection status icon and a chat status icon. It also opens other screens on behalf of its
 * fragments, starts calls once microphone permission is granted, and runs sign-out. onCreate
 * builds the views only when an account, a token or a running BackgroundService exists; otherwise
 * it hands off to login and the lifecycle methods skip their work. onResume registers the status
 * listeners, the roster broadcast receiver and the account service binding, and onPause removes
 * each of them, so the two must stay paired. Status updates can come from other threads, so every
 * change to the views is posted to the main looper.
 */
package cz.branelix.android.phonelix;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cz.branelix.android.phonelix.activities.LoginActivity;
import cz.branelix.android.phonelix.activities.contact.ContactDetailActivty;
import cz.branelix.android.phonelix.activities.contact.change.ContactChangeContactActivivty;
import cz.branelix.android.phonelix.activities.friend.FriendManagerActivty;
import cz.branelix.android.phonelix.activities.group.GroupDetailActivity;
import cz.branelix.android.phonelix.activities.location.withusers.PhonelixMapUsersActivity;
import cz.branelix.android.phonelix.activities.profile.FeedbackActivity;
import cz.branelix.android.phonelix.activities.profile.KreditActivity;
import cz.branelix.android.phonelix.activities.profile.help.InformationActivity;
import cz.branelix.android.phonelix.activities.profile.setting.SettingActivity;
import cz.branelix.android.phonelix.activities.profile.status.StatusActivity;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.chat.background.LocalStatusListener;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.main_fragment.ActivityType;
import cz.branelix.android.phonelix.main_fragment.FragmentComunicator;
import cz.branelix.android.phonelix.main_fragment.concacts.ContactsMainView;
import cz.branelix.android.phonelix.main_fragment.history.HistoryMainView;
import cz.branelix.android.phonelix.main_fragment.profile.Profile;
import cz.branelix.android.phonelix.other.HuaweiProtectedApp;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixEvents;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpAdapter;

import java.util.ArrayList;

import unnamed.PhonelixAccountService;
import unnamed.PhonelixAccountService.PhonelixAccountServiceStub;

public class MainActivity extends PhonelixActivty implements BackgroundComunicator, LocalStatusListener, FragmentComunicator {

    private static final String TAG = "MainActivity";
    /**
     * Static, so it is shared by all instances. startActivity(ActivityType, ...) sets it before
     * opening a child screen and onResume clears it. While it is true, onPause does not reset the
     * application when no account exists.
     */
    public static boolean onResultAcitivtyFinished = false;
    final public static int SETTING_REQUEST_CODE = 4;
    final public static int PROFILE_REQEST_CODE = 3;
    final public static int CHAT_REQEST_CODE = 2;
    /**
     * Used for StatusActivity; onActivityResult applies its chatStatus extra on RESULT_OK.
     */
    final public static int STATUS_REQUEST_CODE = 0;
    /**
     * Used for LoginActivity; a cancelled login finishes this activity.
     */
    final public static int LOGIN_REQEST_CODE = 5;
    private MainActivtyPagerViewAdapter pagerViewAdapter;
    private VersionControler versionControler;
    private OnlineStatus currentStatus;
    /**
     * Starts as an empty string so that the first equals() check in onStatusChange has a value to
     * compare against.
     */
    private String serverResult = "";
    private LinearLayout toolbar;
    private View lastSelectedView;
    private ImageView imgOnlineStatus;
    private ImageView imgChatOnlineStatus;
    private ViewPager pagerView;
    /**
     * Pager state saved in onPause and restored in onResume.
     */
    private Parcelable pagerViewSave;
    /**
     * True when onCreate went to login instead of start(). Only onCreate assigns it, so it keeps
     * that value for the life of this instance, and onResume and onPause then skip everything that
     * needs the views.
     */
    boolean onLoginActivityStart;
    /**
     * Set to false for dial requests and set back to true after each page switch in onMenuClick.
     */
    boolean smoothScrollPager = true;
    /**
     * Toolbar view ids, where the array index is the pager page. start() fills it, and
     * fragmentPOstition maps a clicked view back to its page.
     */
    int[] toolBarItemIDs = new int[4];
    private PhonelixNotificationManager notificationManager;
    /**
     * Image of the last shared-element transition; onActivityReenter reloads its photo.
     */
    private ImageView selectedContact;
    /**
     * Remote account service interface; it stays null until the binding connects and is set back
     * to null on disconnect.
     */
    private PhonelixAccountService phonelixAcountServiceBinder;


    /**
     * Registered in setBroadCastListener during onResume and unregistered in onPause. Each roster
     * load refreshes the chat status icon.
     */
    private BroadcastReceiver chatAuthenticateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cz.branelix.android.phonelix.CHAT_ROSTER_LOAD")){
                getCurrentOnlineStatus();
            }
        }
    };

    private ServiceConnection phonelixAccountServiceConnection  = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface wraps the binder so that resetApplication can call the service.
            phonelixAcountServiceBinder = PhonelixAccountServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            phonelixAcountServiceBinder = null;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1003 handles the call permission. Once granted, the call uses the name, number and video
        // flag saved by startCall; if refused, a toast explains that calls need the microphone.
        if ( requestCode == 1003){
            if (PhonelixPermision.isAllowe(grantResults)){
                PhonelixEvents.startCall(this, name, number, videoStart);
            } else {
                Toast.makeText(this, R.string.cant_call_without_permision_on_mic, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1002) {
            if (PhonelixPermision.isAllowe(grantResults)) {
                ((ContactsMainView) pagerViewAdapter.getFragment(1)).synchContacts();
            }
        }
    }

    /**
     * The pending call is kept in fields so it can be placed after the permission dialog returns.
     */
    String number;
    String name;
    boolean videoStart;
    String photoID;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == STATUS_REQUEST_CODE){
            if (resultCode == RESULT_OK){
                onLocalStatusChange((PhonelixChatStatusTypes) data.getExtras().get("chatStatus"));
            }
        }if (requestCode == LOGIN_REQEST_CODE){
            if (resultCode == RESULT_CANCELED){
                // With no login, there is no account to run the main screen with, so the activity
                // closes.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Called when a shared-element child screen returns. RESULT_OK carries a new chat status.
        if (resultCode == RESULT_OK) {
            PhonelixChatStatusTypes chatStatus = (PhonelixChatStatusTypes) data.getExtras().get("chatStatus");
            if (chatStatus != null){
                onLocalStatusChange(chatStatus);
            }
        }else if (resultCode == 101){
            String photoID = data.getExtras().getString("photoID");
            if (photoID != null) {
                RamCache.getInstance().clearCache(photoID);
            }
            if (selectedContact != null) {
                PhonelixPictureManager.setContactImage(selectedContact, this, photoID);
            }
        }
    }

    /**
     * Toolbar click handler: selects the clicked view, deselects the previous one and switches the
     * page without animation. The switch is posted so it runs after pending layout, which also
     * covers calls made from onCreate through setPagerViewPosition.
     */
    public void onMenuClick(View view) {
        final int fragmentPOsition = fragmentPOstition(view);
        view.setSelected(true);
        if (lastSelectedView != null && lastSelectedView != view){
            lastSelectedView.setSelected(false);
        }
        lastSelectedView = view;
        pagerView.post(new Runnable() {
            @Override
            public void run() {
                pagerView.setCurrentItem(fragmentPOsition, false);
                smoothScrollPager = true;
            }
        });
    }

    /**
     * Linear search over toolBarItemIDs. For example, the toolbar_phone view returns 2, and any
     * unknown id falls back to 0, the recent activity page.
     */
    private int fragmentPOstition(View view) {
        int viewId = view.getId();

        for (int i = 0; i < toolBarItemIDs.length; i++){
            if (viewId == toolBarItemIDs[i]){
                return i;
            }
        }

        return 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is only logged here; pager state is restored from pagerViewSave in onResume.
        if (savedInstanceState != null){
            Log.e(TAG, "savedInstanceState is not null:" + savedInstanceState);
        }
        Log.i(TAG, "mainActivityStart");
        setContentView(R.layout.activity_main);
        notificationManager = new PhonelixNotificationManager(this);
        onLoginActivityStart = false;
        setProgresDialog();
        // Any one of these is enough to open the main screen: a stored account, a token, or a
        // BackgroundService instance that is already running.
        if (PhonelixAcountService.accountExist(this) || WpAdapter.getToken() != null || BackgroundService.getInstance() != null){
            start();
            // The service is started only when no instance is running yet.
            if (BackgroundService.getInstance() == null) {
                startService(new Intent(this, BackgroundService.class));
            }
            setPagerViewPosition();
        } else {
            onLoginActivityStart = true;
            startLogin();
        }
    }

    private void ifHuaweiAlert() {
        new HuaweiProtectedApp(this).ifHuaweiAlert();
    }

    private void startLogin() {
        Log.d(TAG, "startLogin");
        // If getExtras() is null, the resulting NullPointerException is caught below, so a plain
        // launch also ends up in LoginActivity.
        try {
            //ak je intent s AccountAuthenticatorResponse ktory je pouzity na spustenie activty kvoli pridavaniu noveho uctu
            //tak ho musime spustit a zatvorit aktualnu aktivitu
            AccountAuthenticatorResponse response = (AccountAuthenticatorResponse) getIntent().getExtras().get(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

            if (response != null){
                Intent intent = new Intent();
                intent.setAction("com.phonelix.android.START_ACTIVITY");
                sendBroadcast(intent);
                finish();
                Log.d(TAG, "start as addAccount login");
                return;
            }else{
                //ak nie je intent s AccountAuthenticatorResponse, pokracuje sa standardnym prihlasenim
                throw new Exception("Standart loggin");
            }
        } catch (Exception e) {
            // Started for a result so that onActivityResult can finish this screen if login is
            // cancelled.
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQEST_CODE);
            return;
        }
    }


    /**
     * Opens the status screen, using the chat cloud icon as the shared transition element.
     */
    public void onOnlineStatusLayoutClick(View view){
        startStatusAcivity(new Pair<>((View) imgChatOnlineStatus, getString(R.string.statusSmallAnimIcon)));
    }

    /**
     * Must run before setPagerViewPosition and onResume, because both use the pager, the toolbar
     * ids and the status image views found here.
     */
    private void start() {
        imgOnlineStatus = (ImageView) findViewById(R.id.imgOnlineStatus);
        imgChatOnlineStatus = (ImageView) findViewById(R.id.imgChatStatusCloud);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);

        setPagerView();
        ImageView lastActivityButton = (ImageView) toolbar.findViewById(R.id.toolbar_lastActivity);

        // The order defines the page mapping: 0 is recent activity, 1 is contacts, 2 is the dialer
        // and 3 is the profile.
        toolBarItemIDs[0] = lastActivityButton.getId();
        toolBarItemIDs[1] = toolbar.findViewById(R.id.toolbar_phonesContact).getId();
        toolBarItemIDs[2] = toolbar.findViewById(R.id.toolbar_phone).getId();
        toolBarItemIDs[3] = toolbar.findViewById(R.id.toolbar_profile).getId();

        getLinphoneStatus();
    }

    /**
     * VIEW or DIAL intents open page 2, the dialer; every other launch opens page 0.
     */
    private void setPagerViewPosition() {
        if (getIntent() == null) {
            onMenuClick(findViewById(toolBarItemIDs[0]));
        } else {
            if (isDialShowRequest()) {
                smoothScrollPager = false;
                onMenuClick(findViewById(toolBarItemIDs[2]));
            } else {
                onMenuClick(findViewById(toolBarItemIDs[0]));
            }
        }
    }

    private boolean isDialShowRequest(){
        try {
            Intent intent = this.getIntent();
            // A null action throws the NullPointerException caught below, so such intents count as
            // not being dial requests.
            return intent.getAction().equals(Intent.ACTION_VIEW) || intent.getAction().equals(Intent.ACTION_DIAL);
        } catch (NullPointerException e){
            return false;
        }
    }

    private void setPagerView() {
        pagerViewAdapter = new MainActivtyPagerViewAdapter(getSupportFragmentManager());
        pagerView = (ViewPager) findViewById(R.id.container);
        pagerView.setAdapter(pagerViewAdapter);
        // Pages up to three away from the current one stay attached, so pages 0 to 3, which the
        // getFragment casts rely on, remain created.
        pagerView.setOffscreenPageLimit(3);

        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public void onPageSelected(int position) {
                isLastActivtySelected(position);
                // Page 3 is the profile; its values and the current connection status are
                // refreshed each time it is selected.
                if (position == 3) {
                    setValuesToProfileFragment(false);
                    setOnlineChangeStatusToFragmenst(getCurrentStatus());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Each time scrolling settles on page 0, the history fragment is told it is
                // visible.
                if (state == ViewPager.SCROLL_STATE_IDLE && getSelectedFragmentPosition() == 0){
                    onLastActivitySelected();
                }
            }
        });
    }

    private boolean isLastActivtySelected() {
        return pagerView.getCurrentItem() == 0;
    }

    /**
     * These overloads only pass "page 0 is current" to the static flag in HistoryMainView; the
     * no-argument version reads the pager.
     */
    private void isLastActivtySelected(int position) {
        isLastActivtySelected(position == 0);
    }

    @SuppressWarnings("ConstantConditions")
    private void isLastActivtySelected(boolean isSelected){
        HistoryMainView.setHistoryFragmnetSelected(isSelected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!onLoginActivityStart) {
            AppStatus.addListener(this);
            PhonelixChatManager.addCurrentStatusListener(this);
            getLinphoneStatus();
            getCurrentOnlineStatus();
            restoreState();

            // If the account disappeared while the screen was away and no service is running or
            // cached, the user is sent to login.
            if (!PhonelixAcountService.accountExist(this) && !BackgroundService.isInCache() &&
                    BackgroundService.getInstance() == null) {
                startLogin();
            }
            if (isLastActivtySelected()){
                onLastActivitySelected();
            }

            setBroadCastListener();
            bindPhonelixAccountService();
            // Returning here means any child screen has closed. The call lock is also released so
            // a new call can start.
            onResultAcitivtyFinished = false;
            startCallLock = false;
        }
    }

    private void bindPhonelixAccountService() {
        Intent intent = new Intent(this, PhonelixAcountService.class);
        bindService(intent, phonelixAccountServiceConnection, BIND_AUTO_CREATE);
    }

    private void setBroadCastListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cz.branelix.android.phonelix.CHAT_ROSTER_LOAD");
        registerReceiver(chatAuthenticateListener, intentFilter);
    }

    private void restoreState() {
        pagerView.onRestoreInstanceState(pagerViewSave);
        isLastActivtySelected(getSelectedFragmentPosition());
    }

    @Override
    protected void onPause() {
       if (!onLoginActivityStart) {
           AppStatus.removeListener(this);
           PhonelixChatManager.removeCurrentStatusListener(this);
           // With no account, the application is reset, unless the pause came from opening a child
           // screen through startActivity(ActivityType, ...).
           if (!PhonelixAcountService.accountExist(this) && !onResultAcitivtyFinished) {
               resetApplication();
           }
           // Saved before the receiver and binding are released; onResume restores it.
           pagerViewSave = pagerView.onSaveInstanceState();
           unregisterReceiver(chatAuthenticateListener);
           unbindService(phonelixAccountServiceConnection);
       }
        super.onPause();
    }

    /**
     * Reads the status last stored by BackgroundService. A null status is shown as CONNECTING with
     * an empty server text.
     */
    private void getLinphoneStatus() {
        OnlineStatus status = BackgroundService.currentStatus;
        if (status != null) {
            onStatusChange(status, BackgroundService.serverResult);
        } else {
            onStatusChange(OnlineStatus.CONNECTING, "");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @TargetApi(21)
    @Override
    public void startActivity(ActivityType activityType, @Nullable PhonelixDataTransfer data) {
        startActivity(activityType, data, null);
    }

    @Override
    public void startActivity(ActivityType activityType,@Nullable PhonelixDataTransfer data, @Nullable Pair<View, String> transitionLoader) {
        hideKeyboard();
        // Set before the switch so that the pause caused by the new screen does not trigger
        // resetApplication.
        onResultAcitivtyFinished = true;
        switch (activityType){
            case GROUP_DETAIL_ACTIVITY:
                startGroupDetail(data, transitionLoader);
                break;
            case CONTACT_DETAIL_ACTIVITY:
                startContactDetail(data, transitionLoader);
                break;
            case CONTACT_CHANGE_ACTIVITY:
                startEditContactActivty(data);
                break;
            case FRIEND_MANAGER_ACTIVTY:
                startFriendManagerActivty(data);
                break;
            case STATUS_ACTIVTY:
                startStatusAcivity(transitionLoader);
                break;
            case KREDIT_ACTIVITY:
                startKreditActivity();
                break;
            case MY_ACCOUNT_ACTIVTY:
                startMyAccountActivity();
                break;
            case SETTING_ACTIVITY:
                startSettingActivity(transitionLoader);
                break;
            case HELP:
                startHelpActivity(transitionLoader);
                break;
            case MAP:
                startMapActivity();
                break;
            case FEEDBACK:
                startFeedBackActivity(transitionLoader);
                break;
            default:
                throw new UnsupportedOperationException("Type: " + data.toString() + " is not avaible");
        }
    }

    /**
     * Blocks a second call start while one is being placed. A failed attempt clears it at once;
     * otherwise onResume clears it.
     */
    boolean startCallLock;

    @Override
    public void startCall(Cursor c, String phoneNumber, boolean videoCall) {
        // The cursor must be positioned on a contact row that has the DISPLAY_NAME and PHOTO_ID
        // columns.
        name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        photoID = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
        number = phoneNumber;
        videoStart = videoCall;
        // Without the permission, this only requests it. The fields set above let
        // onRequestPermissionsResult place the call if the request is granted.
        if (!PhonelixPermision.checkMicrophonePermision(this)){
            PhonelixPermision.requsetMicrophonePermision(this);
        } else if (!startCallLock) {
            startCallLock = true;
            try {
                // A rejected number or a bad state is shown as a toast and releases the lock so
                // the user can retry.
                PhonelixEvents.startCallOrThrow(this, name, number, videoCall);
            } catch (IllegalArgumentException | IllegalStateException e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                startCallLock = false;
            }
        }
    }

    /**
     * Same flow as the cursor version, but the name, number and photo id are given directly.
     */
    @Override
    public void startCall(@Nullable String name, String number, String photoID, boolean videoCall){
        this.name = name;
        this.number = number;
        this.photoID = photoID;
        this.videoStart = videoCall;

        if (!PhonelixPermision.checkMicrophonePermision(this)){
            PhonelixPermision.requsetMicrophonePermision(this);
        } else if (!startCallLock) {
            startCallLock = true;
            try {
                PhonelixEvents.startCallOrThrow(this, name, number, videoCall);
            } catch (IllegalStateException | IllegalArgumentException e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                startCallLock = false;
            }
        }
    }

    private void startGroupDetail(PhonelixDataTransfer data, Pair<View, String> transitionLoaded) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("data", data);
        startActivity(intent, transitionLoaded);
    }

    private void startContactDetail(PhonelixDataTransfer data, Pair<View, String> transitionLoaded) {
        Intent intent = new Intent(this, ContactDetailActivty.class);
        intent.putExtra("data", data);
        startActivity(intent, transitionLoaded);
    }

    @Override
    public void startActivity(Intent intent, Pair<View, String> transitionLoaded) {
        if (transitionLoaded != null){
            // Remembers the transition view so that onActivityReenter can refresh its photo.
            selectedContact = (ImageView) transitionLoaded.first;
        }
        super.startActivity(intent, transitionLoaded);
    }

    private void startEditContactActivty(PhonelixDataTransfer data) {
        Intent intent = new Intent(this, ContactChangeContactActivivty.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    private void startFriendManagerActivty(PhonelixDataTransfer data) {
        Intent intent = new Intent(this, FriendManagerActivty.class);
        // data must be non-null here because its friend-request flag is read directly.
        intent.putExtra("showRequestKey", data.isShowFriendRequests());
        startActivity(intent);
    }

    private void startStatusAcivity(Pair<View, String> pair) {
        Intent intent = new Intent(this, StatusActivity.class);
        startActivityForResult(intent, STATUS_REQUEST_CODE, pair);
    }

    private void startKreditActivity() {
        Intent intent = new Intent(this, KreditActivity.class);
        startActivityForResult(intent, PROFILE_REQEST_CODE);
    }

    /**
     * Opens the user's own contact detail at position 2 without animation, using
     * SETTING_REQUEST_CODE.
     */
    private void startMyAccountActivity() {
        Intent i = new Intent(this, ContactDetailActivty.class);
        i.putExtra("data", createMyAccountDataTransfer());
        i.putExtra("position", 2);
        i.putExtra("skipAnimation", true);
        startActivityForResult(i, SETTING_REQUEST_CODE);
    }

    /**
     * Looks up the user's own contact by the account email. If no contact information is found, it
     * builds a minimal entry: the email serves as both the contact id and the single email item,
     * the account name is set, and the entry is marked as a contact that is not local.
     */
    private PhonelixDataTransfer createMyAccountDataTransfer() {
         PhonelixContactsManager contactDataManager = new PhonelixContactsManager(this);
         PhonelixDataTransfer dataTransfer = contactDataManager.getDataTransfer(PhonelixAcountService.getUserEmail(this));
         if (dataTransfer.getContactInformations().size() == 0) {
             String email = PhonelixAcountService.getUserEmail(this);
             String name = PhonelixAcountService.getUserName(this);
             ContactInformation contactInformation = new ContactInformation();
             contactInformation.setData(email);
             contactInformation.isEmail(true);
             ArrayList<ContactInformation> contactInformations =  new ArrayList<>();
             contactInformations.add(contactInformation);
             dataTransfer.setContactId(email);
             dataTransfer.setName(name);
             dataTransfer.setContactInformations(contactInformations);
             dataTransfer.setAsContact(true);
             dataTransfer.setLocalContact(false);
         }
         return dataTransfer;
    }


    private void startSettingActivity(Pair<View, String> pair) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, SETTING_REQUEST_CODE, pair);
    }

    private void startHelpActivity(Pair<View, String> pair) {
        Intent intent = new Intent(this, InformationActivity.class);
        startActivity(intent, pair);
    }

    private void startFeedBackActivity(Pair<View, String> pair) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent, pair);
    }

    private void startMapActivity() {
        Intent intent = new Intent(this, PhonelixMapUsersActivity.class);
        startActivity(intent);

    }

    @Override
    public void hideKeyboard() {
        View currentView = getCurrentFocus();
        if (currentView != null){
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    /**
     * Forwarded to page 0. A missing fragment or wrong type is logged and ignored.
     */
    @Override
    public void onContactSynched() {
        try {
            ((HistoryMainView) pagerViewAdapter.getFragment(0)).onContactSynched();
        } catch (Exception e) {
            Log.w(TAG, "onContactSynched error", e);
        }
    }

    private void onLastActivitySelected() {
        try {
            ((HistoryMainView) pagerViewAdapter.getFragment(0)).onHistoryFragmentSelected();
        } catch (Exception e) {
            Log.w(TAG, "onContactSynched error", e);
        }
    }

    @Override
    public int getSelectedFragmentPosition() {
        return pagerView.getCurrentItem();
    }

    /**
     * Posted to the main looper so the profile fragment is updated on the UI thread whatever
     * thread calls this. fromLogin is true only for the CONNECTING to ONLINE transition.
     */
    private void setValuesToProfileFragment(final boolean fromLogin) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ((Profile) pagerViewAdapter.getFragment(3)).setValues(fromLogin);
                } catch (Exception e){
                    Log.d(TAG, "setValuesToProfileFragment", e);
                }
            }
        });
    }

    /**
     * Callers shown here run on the main thread: the page listener and the runnable posted by
     * onStatusChange.
     */
    private void setOnlineChangeStatusToFragmenst(OnlineStatus status) {
        try {
            ((Profile) pagerViewAdapter.getFragment(3)).setOnlineStatus(status);
        } catch (Exception e) {
            Log.d(TAG, "setOnlineChangeStatusToFragmenst Error " , e);
        }
    }

    @Override
    public OnlineStatus getCurrentStatus() {
        OnlineStatus status;
        try {
            status = BackgroundService.currentStatus;
        } catch (NullPointerException e) {
            status = currentStatus;
        }
        return status;
    }

    /**
     * Null statuses are ignored, and nothing happens unless the status or the server text changed.
     * For example, the first getLinphoneStatus call with no service status passes CONNECTING and
     * an empty string; currentStatus is still null, so the icon is updated.
     */
    @Override
    public void onStatusChange(final OnlineStatus status, String severResultString) {
        Log.i(TAG, "onStatusChange " + status +" lastStatus " + currentStatus);
        if (status != null) {
            if (status != currentStatus || !serverResult.equals(severResultString)) {
                if (status == OnlineStatus.ONLINE && currentStatus == OnlineStatus.CONNECTING) {
                    setValuesToProfileFragment(true);
                }
                this.currentStatus = status;
                this.serverResult = severResultString;
                // The drawable is chosen before posting, so the runnable only applies it.
                final int drawableId = getOnlineStatusID(status, severResultString);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setOnlineChangeStatusToFragmenst(status);
                        imgOnlineStatus.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, drawableId));
                        if (status == OnlineStatus.ONLINE) {
                            if (isLastActivtySelected()){
                                onLastActivitySelected();
                            }
                        }
                    }
                });
                // The chat status depends on the connection status, so it is refreshed after every
                // change.
                getCurrentOnlineStatus();
            }
        }
    }

    private void getCurrentOnlineStatus() {
        // The task receives the chat cloud image. Its onComplete is empty, so nothing else happens
        // here once the task ends.
        UserStatusTask userStatusTask = new UserStatusTask(this, null, imgChatOnlineStatus, null) {
            @Override
            public void onComplete(ImageView imageView) {

            }
        };
        userStatusTask.start();
    }

    @Override
    public void onLocalStatusChange(PhonelixChatStatusTypes statusType) {
        // A chat status only counts while the connection is ONLINE; otherwise it is shown as
        // OFFLINE.
        if (getCurrentStatus() != OnlineStatus.ONLINE){
            statusType = PhonelixChatStatusTypes.OFFLINE;
        }
        final int position = PhonelixChatStatus.getListStatusListPosition(statusType);
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                imgChatOnlineStatus.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, PhonelixChatStatus.chatClouds[position]));
            }
        });
    }

    /**
     *
     * @param status
     * @param severResultString
     * @return selected drawable
     */
    private int getOnlineStatusID(final OnlineStatus status, final String severResultString) {
        // ONLINE and CONNECTING have their own icons. For any other status, a server text
        // containing "internet" in any letter case, such as "No Internet", selects the plain
        // offline icon, and any other text selects the offline error icon.
        int drawableId;
        switch (status) {
            case ONLINE:
                drawableId = R.drawable.status_online;
                break;
            case CONNECTING:
                drawableId = R.drawable.status_connecting;
                break;
            default:
                if (severResultString.toLowerCase().contains("internet")) {
                    drawableId = R.drawable.status_ofline;
                } else {
                    drawableId = R.drawable.status_ofline_error;
                }
                break;
        }
        return drawableId;
    }

    @Override
    public void singOutTaskStart() {
        // The showing dialog works as a guard, so repeated taps do not start a second sign-out.
        if (!progressDialog.isShowing()) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Log.i(TAG, "singOutStart");
                    progressDialog.show();
                    preSingOut();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs on the thread pool, while preSingOut runs on the UI thread in
                    // onPreExecute beforehand.
                    singOut();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    Log.i(TAG, "singOutEnd");
                    progressDialog.dismiss();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Recolours the framework title divider if one is found; any lookup failure is
            // ignored.
            try {
                int dividerId = progressDialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");

                View divider = progressDialog.getWindow().getDecorView().findViewById(dividerId);
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            } catch (Exception ignored){}
        }
    }

    private void setProgresDialog() {
        // The dialog cannot be cancelled, so it stays up until sign-out finishes and onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.DialogTheme));
        progressDialog.setTitle(R.string.waiting_please);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * UI-side part of sign-out: unregisters all SIP proxies if a manager exists, shows the offline
     * icon and clears the history page.
     */
    public void preSingOut() {
        PhonelixLinphoneManager manger = PhonelixLinphoneManager.getInstance();
        if (manger != null) {
            manger.unregisterAllProxyes();
        }
        imgOnlineStatus.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.status_ofline));
        try {
            ((HistoryMainView) pagerViewAdapter.getFragment(0)).onSingOUt();
        } catch (Exception e) {
            Log.i(TAG, "clear history data error", e);
        }
    }

    /**
     * Called on the background thread. The account is deleted first so that the reset and the
     * login screen start without it.
     */
    public void singOut(){
        PhonelixAcountService.deleteAccount(this);
        resetApplication();
        startLogin();
        Log.d(TAG, " :activityStart");
    }

    public void resetApplication(){
        // If the account service is bound, it is called before the local reset; a remote failure
        // is only logged and the reset still runs.
        if (phonelixAcountServiceBinder!= null){
            try {
                phonelixAcountServiceBinder.isLocalTask();
            } catch (RemoteException e) {
                Log.e(TAG, "resetApplication");
            }
        }
        PhonelixAcountService.resetAplication(this);
    }
}
