/*
 * Runs the Android service that hosts one or more SIP calls through the PhonelixLinphoneManager
 * singleton. It keeps an ordered list of PhonelixCall entries and a pointer to the selected one.
 * Each start command builds an entry from the intent extras and a contact lookup, appends it, and
 * then either dials after one second or rings as an incoming call. Linphone state changes arrive
 * in callStatusUpdate, which updates the entry, tells the attached activity and fragments, and
 * either removes the entry or tears everything down in end(). While isCalling is set, a 200 ms
 * timer refreshes the activity and rebuilds the foreground notification; that rebuild, list
 * removal and list clearing synchronize on callUpdateLock.
 */
package cz.branelix.android.phonelix.call.background;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.OperationCanceledException;
import android.view.SurfaceView;
import android.widget.Toast;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.call.LoadLocalNumberTask;
import cz.branelix.android.phonelix.call.PhonelixCall;
import cz.branelix.android.phonelix.call.PhonelixCallTypes;
import cz.branelix.android.phonelix.call.PhonelixLinphoneListener;
import cz.branelix.android.phonelix.call.activity.CallActivity;
import cz.branelix.android.phonelix.call.activity.CallActivityServiceComunicator;
import cz.branelix.android.phonelix.call.fragments.CallFragmentSuperServiceComunicator;
import cz.branelix.android.phonelix.call.fragments.call.CallFragmentServiceComunicator;
import cz.branelix.android.phonelix.call.fragments.calls.MoreCallFragmentServiceCommunicator;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.database.CallDatabase;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixNumberConvertor;
import cz.branelix.android.phonelix.other.PhonelixTime;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneVideoConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class CallService extends Service implements  PhonelixLinphoneListener , CallServiceCommunicator {
    /**
     * Action carried by the notification's hang-up button; callNotificationListener receives it
     * and hangs up the current call.
     */
    public static final String FINISH = "com.phonelix.android.FINISH";
    // Held only by apps signed as this one, so no other app can end the call.
    private static final String FINISH_PERMISSION = "com.phonelix.android.permission.CALL_ACTION";
    private static final String TAG = "CallService";
    /**
     * Static so the ringing and teardown code share one handle; it is assigned again in
     * onStartCommand and incommingCall.
     */
    private static AudioManager audioManager;
    /**
     * Fetched in incommingCall and startCall; stopRinging cancels it and callConnected uses it for
     * the connect buzz.
     */
    private static Vibrator vibrator;
    /**
     * Ringtone player created in incommingCall and stopped and released in stopRinging.
     */
    private static MediaPlayer mPlayer;
    /**
     * Set on every start command and cleared in end(), so getInstance returns null when no call is
     * hosted.
     */
    private static CallService callService;


    /**
     * Created lazily by startTimer; cancelled and nulled by end() and by callEndOrError when the
     * last call ends.
     */
    private Timer timer;
    /**
     * Guards list removal and clearing against the timer thread, which rebuilds the notification
     * from the list.
     */
    private final Object callUpdateLock = new Object();
    /**
     * Positions in this list are the indexes sent to the UI communicators; the newest call is
     * always appended last.
     */
    private ArrayList<PhonelixCall> calls;
    /**
     * Selected call; most UI getters read it, and setCurrentCall keeps it in step with the
     * entries' selected flags.
     */
    private PhonelixCall currentCall;
    /**
     * Holds the call that was current when a new start command arrived, so its video can be
     * stopped.
     */
    private PhonelixCall lastCall;


    private PhonelixContactsManager phonelixContactsManager;
    private PhonelixNotificationManager phonelixNotificationManager;
    private SharedPreferences preferences;
    private PhonelixLinphoneVideoConnection videoConnection;
    /**
     * Fragments register here to receive encryption, position and clip-number updates.
     */
    private ArrayList<CallFragmentSuperServiceComunicator> fragmentCommunicators = new ArrayList<>();
    private CallDatabase callDatabase;
    private PhonelixCallBluetoothManager bluetoothManager;

    /**
     * Non-null only while the call activity is attached; isActivityRunning relies on this.
     */
    @Nullable
    private CallActivityServiceComunicator activityServiceCommunicator ;
    /**
     * Written by muteMic; isMuteMic reads the core instead of this field.
     */
    boolean micMuted;
    boolean speakerEnable;

    boolean backCam;
    /**
     * Set on each start command and cleared when the last call ends; the timer, the FINISH
     * receiver and the clip-number task all check it.
     */
    boolean isCalling;
    /**
     * Becomes true only after a dial attempt returns without error; endActivity then reopens
     * MainActivity.
     */
    boolean outCommingCall;

    /**
     * The activity passes itself on attach and null on detach, which switches isActivityRunning.
     */
    public void setCallActivityServiceComuniator( CallActivityServiceComunicator communicator) {
        activityServiceCommunicator = communicator;
    }

    /**
     * No duplicate check, so the same communicator added twice is notified twice until removed
     * twice.
     */
    public void addFragmentCommunicator( CallFragmentSuperServiceComunicator comuniator){
        fragmentCommunicators.add(comuniator);
    }
    public void removeFragmentCommunicator( CallFragmentSuperServiceComunicator comuniator){
        fragmentCommunicators.remove(comuniator);
    }



    public static CallService getInstance() {
        return callService;
    }

    public CallService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        calls = new ArrayList<>();
        phonelixNotificationManager = new PhonelixNotificationManager(this);
    }





    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command adds one call, so a second incoming or outgoing call arrives through
        // this same path.
        Log.d(TAG,"onStartCommand");
        isCalling = true;
        // Reset here and set again in startCall, so it reflects only the most recently dialed
        // number.
        isEmergencyCall = false;
        callService = this;

        // Preferences file is named after the signed-in user's email, so ringtone and vibration
        // settings are per account.
        preferences = getSharedPreferences(PhonelixAcountService.getUserEmail(this), Context.MODE_PRIVATE);
        PhonelixLinphoneManager phonelixLinphoneManager = PhonelixLinphoneManager.getInstance();
        // Without the manager nothing is registered or added, and the service does not restart
        // itself.
        if(phonelixLinphoneManager == null){
            Log.e("CallServices","LinphoneManager is null!!!");
            return START_NOT_STICKY;
        }
        phonelixLinphoneManager.addPhonelixLinphoneListener(this);

        callDatabase = new CallDatabase(this);
        videoConnection = new PhonelixLinphoneVideoConnection();
        phonelixContactsManager = new PhonelixContactsManager(this);

        bluetoothManager = PhonelixCallBluetoothManager.getInstance(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setBroadcast();

        // Extras must be present; "data1" carries the number and "startAsVideoCall" the requested
        // mode.
        boolean startAsVideoCAll = intent.getExtras().getBoolean("startAsVideoCall");
        String number = intent.getExtras().getString("data1");

        // Video is refused whenever another call already exists: with one call already present,
        // size is 1; with two or more, moreCalls is true. The new call is then placed as audio.
        if(startAsVideoCAll && (calls.size() == 1 || moreCalls())){
            createToast(R.string.cant_video_hovor_end_others_calls);
            startAsVideoCAll = false;
        }else if(number != null && number.length() != 7 && startAsVideoCAll ){
            createToast(R.string.cant_video_call_on_this_number);
            startAsVideoCAll = false;
        }

        PhonelixCall call = getCallInformation(number, intent, startAsVideoCAll);

        // Starts the asynchronous clip-number load before the entry is added; the result is
        // matched back into the list later.
        getClipNumber(call);

        calls.add(call);

        // Captures the previous selection before startCall or incommingCall makes the new entry
        // current.
        lastCall = currentCall;
        startTimer();

        // Video on the previous call is switched off so only the new call can use the camera.
        if(lastCall != null){
            try {
                startVideo(lastCall.getLinphoneCall(),false);   // stop video on the previously active call
            } catch (OperationCanceledException e) {
                Log.w(TAG, "Stop Video error ", e);
            }
        }


        try {
            // Only "startCall" and "incomingCall" act; any other action leaves the entry appended
            // with no dial and no ringing.
            String action = intent.getAction();
            if(action.equals("startCall")){
                startCall(call.getNumber(), call.isStarAsVideoCall());
            }
            if( action.equals("incomingCall")){
                incommingCall();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG,"onStartCommand error",e);
        }

        return START_NOT_STICKY;

    }

    /**
     * For entries whose number fails Record.isNumberSip and that have no local number yet, runs
     * LoadLocalNumberTask with the current SIP number. The result replaces the entry at the
     * position of the returned object, matched by identity, and each
     * CallFragmentServiceComunicator is told the load completed.
     */
    private void getClipNumber(PhonelixCall call) {
        String number = call.getNumber();
        boolean isNumericNumber = Record.isNumberSip(number);
        if(!isNumericNumber && call.getLocalNumber() == null){
            new LoadLocalNumberTask(this,PhonelixLinphoneManager.getInstance().getCurrentSipNumber()){

                @Override
                public void onLoadLocalNumberResult(PhonelixCall call) {
                    // After end() clears isCalling, late results are dropped; a result for a call
                    // already removed from the list is dropped when the lookup throws.
                    if(isCalling) {
                        int callPosition;
                        try {
                            callPosition = getCallPosition(call);
                        } catch (IllegalStateException e) {
                            Log.d(TAG, "clip number loaded for ended call", e);
                            return;
                        }
                        CallService.this.calls.set(callPosition, call);
                        clipNumberLoadingComplete();
                    }
                }

                private void clipNumberLoadingComplete() {
                    for (CallFragmentSuperServiceComunicator comunicator : fragmentCommunicators) {
                        if(comunicator instanceof CallFragmentServiceComunicator){
                            ((CallFragmentServiceComunicator) comunicator).clipNumberLoadingComplete();
                        }
                    }
                }
            }.execute(call);
        }
    }

    private void setBroadcast() {
        // The FINISH receiver is registered with a permission, so only broadcasts from senders
        // holding it are delivered.
        IntentFilter notificationListener = new IntentFilter();
        notificationListener.addAction(FINISH);
        registerReceiver(callNotificationListener, notificationListener, FINISH_PERMISSION, null);

        // Screen-off must be registered at runtime; it lets the power button silence the ringtone
        // and vibration.
        IntentFilter rigingStopEventListener = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(this.rigingStopEventListener, rigingStopEventListener );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the full teardown when the system destroys the service.
        end();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; other components reach it through getInstance instead of binding.
        return null;
    }

    /**
     * Frees resources under memory pressure: with several calls it hangs up every call but the
     * current one; otherwise, if video runs with no activity attached, it stops that video.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG,"onLowMemory during call");
        if(moreCalls()){
            createToast(getString(R.string.aplicateion_has_not_enought_memory_ending_others_call));
            endOthersCall();
        }else if(!isActivityRunning() && isVideoRunning()){//video running in background
            PhonelixCall currentCall = getCurrentCall();
            assert currentCall != null;
            LinphoneCall linphoneCall = currentCall.getLinphoneCall();
            assert linphoneCall != null;
            startVideo(linphoneCall,false);

            createToast(R.string.aplication_has_not_enought_memory_video_end);
        }
    }



    /******************************************   CALLS    ***********************************************/


    private void incommingCall() {
        // Prepares ringing for the newest entry, marks it incoming and ringing, selects it and
        // shows the call UI.
        Log.d(TAG,"IncomingCall");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Plays a ringtone only when the ringer is in normal mode, this is the only call, and the
        // "ring_tone" preference is not "0". An unset preference still rings, because the default
        // used for this check differs from "0".
        if ((audioManager.getRingerMode() >= AudioManager.RINGER_MODE_NORMAL) && calls.size() == 1 && !"0".equals(preferences.getString("ring_tone", ""))) {
            try {
                // A stored URI is used; without one, the system's default ringtone URI is used.
                Uri uri = Uri.parse(preferences.getString("ring_tone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()));
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(this, uri);
                startMediaPlayer();
            } catch (Exception e) {
                Log.e(TAG,"createMedia encription error",e);
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = MediaPlayer.create(CallService.this, R.raw.default_ringtone);
                try {
                    startMediaPlayer();
                } catch (Exception e1) {
                    Log.e(TAG,"start default ringotne faid",e1);
                }
            }
        }

        if(calls.size()== 1) {
            PhonelixCallBluetoothManager.getInstance(this);
        }

        // RINGER_MODE_VIBRATE is below RINGER_MODE_NORMAL, so vibration happens in both modes
        // unless the "vibrate" preference, default true, is off.
        if ((audioManager.getRingerMode() >= AudioManager.RINGER_MODE_VIBRATE) && preferences.getBoolean("vibrate",true)) {
            // Pattern: wait 0 ms, vibrate 500 ms, pause 1000 ms; repeat index 0 loops it until
            // stopRinging cancels.
            long[] patern = {0, 500, 1000};
            vibrator.vibrate(patern, 0);
        }

        PhonelixCall call = calls.get(calls.size() - 1);
        // The ringing flag is what callConnected uses to stop the ringtone and callEndOrError uses
        // to detect a missed call.
        call.setRinging(true);
        call.setType(PhonelixCallTypes.INCOMING_CALL);
        calls.set(calls.size() - 1,call);
        setCurrentCall(call);

        newCallUIChangeRequest();

    }

    /**
     * Takes transient ring-stream focus in ringtone mode, then loops the prepared player until
     * stopRinging.
     */
    private void startMediaPlayer() throws IOException {
        requestAudioFocus(AudioManager.STREAM_RING);
        mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mPlayer.prepare();
        mPlayer.setLooping(true);
        mPlayer.start();
    }

    /**
     * Marks the newest entry outgoing and selected, routes audio to the earpiece in communication
     * mode, shows the UI, and dials one second later.
     */
    private void startCall(String callingnumber, boolean asVideoCall) {
        isEmergencyCall  = PhonelixContactsManager.isEmergencyNumber(callingnumber);

        final String callTo  =callingnumber;

        final boolean outGoingVideoCall  = asVideoCall;
        calls.get(calls.size() -1).setType(PhonelixCallTypes.OUTGOING_CALL);
        setCurrentCall(calls.size()-1);
        calls.get(calls.size()-1).setSelected(true);
        currentCall = calls.get(calls.size()-1 );
        requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
        audioManager.setSpeakerphoneOn(false);
        // The vibrator is fetched here because an outgoing call never runs incommingCall, and
        // callConnected buzzes on connect.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        newCallUIChangeRequest();

        // The Handler binds to the calling thread's looper, so the dial runs on that thread 1000
        // ms after the UI request.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    // Spaces are stripped before dialing, for example "123 456 789" becomes
                    // "123456789".
                    String calledNumber = callTo.replace(" ","");
                    PhonelixLinphoneManager.getInstance().call(calledNumber,outGoingVideoCall);
                    outCommingCall = true;

                } catch (LinphoneCoreException e) {
                    Log.d("CallServices","ConnectionFail ",e);
                    createToast(R.string.call_connection_fail);
                    // A failed dial tears the service down only when it is the sole call; with
                    // other calls active, the failed entry stays in the list.
                    if (calls.size() == 1) {
                        end();
                    }
                }
            }
        },1000);

    }
    private void setAudioMode(int state) {
            audioManager.setMode(state);
    }
    /**
     * The ring stream selects MODE_RINGTONE and every other stream selects MODE_IN_COMMUNICATION.
     * Focus is transient with a null listener, so losing focus is not observed; the result is only
     * logged.
     */
    private void requestAudioFocus(int stream) {
        setAudioMode(stream == AudioManager.STREAM_RING ? AudioManager.MODE_RINGTONE : AudioManager.MODE_IN_COMMUNICATION);
        int res = audioManager.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Log.d(TAG, "Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
    }

    /**
     * Builds the list entry: number, video flag, start time and the manager's last incoming
     * LinphoneCall, even for outgoing calls. An outgoing entry gets its real LinphoneCall later
     * through callStatusUpdate's fallback to the newest entry.
     */
    private PhonelixCall getCallInformation(String number, Intent intent, boolean asVideoCall) {
        PhonelixCall call = new PhonelixCall();
        call.setNumber(number);
        call.setStarAsVideoCall(asVideoCall);
        call.setCallStartTime(System.currentTimeMillis());
        call.setCall(PhonelixLinphoneManager.getInstance().getLastIncomingCall());


        // The intent's display name wins; the contact lookup fills only fields that are still
        // null.
        call.setName(intent.getExtras().getString("display_name"));
        call.setPhotoID(getPhotoId(number));

        // If the number has no contact row, the lookup is retried once with the prefix removed,
        // and only when that changes the number.
        try {
            getCallInformationFromCursor(call,number);
        } catch (Exception e) {//Cursor is null or empty
            String numberWithoutPrefix = PhonelixNumberConvertor.getNumberWithoutPrefixx(this,number);
            if(!number.equals(numberWithoutPrefix)){ //retray with coded number without prefix;
                try {
                    getCallInformationFromCursor(call,numberWithoutPrefix);
                } catch (Exception ignore) {   /*NotFound*/   }
            }
        }
        return call;
    }

    private String getPhotoId(String number) {
        return phonelixContactsManager.getContactPhotoIDByNumber(number);
    }


    /**
     * Reads the first matching contact row and fills the name and photo only where they are
     * missing. The cursor is closed on both paths, and a null or empty cursor is reported by
     * throwing.
     */
    private PhonelixCall getCallInformationFromCursor(PhonelixCall call, String number) throws Exception {
        Cursor phones = phonelixContactsManager.getContactByNumber(number);

        if(phones != null && phones.moveToFirst()) {
            if (call.getName() == null) {
                call.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
            }

            if (call.getPhotoID() == null) {
                call.setPhotoID(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)));
            }
            phones.close();
        }else{
            if (phones != null) {
                phones.close();
            }
            throw new Exception("Cursor does not contain any information");
        }
        return call;
    }

    /**
     * The first call always launches the activity. Later calls launch it only if none is attached
     * and broadcast the new entry's position, which is at least 1. The notification is rebuilt in
     * both cases.
     */
    public void newCallUIChangeRequest(){
        Log.d("CallServices", "newCallUIChangeRequest");

        if(calls.size() == 1){
            startActivity();
        }else{
            if(!isActivityRunning()){
                startActivity();
            }
            sendCallNumberChangeBroadCast(calls.size()-1);
        }
        createNewCallNotification();
    }

    public void startActivity(){
        Log.d("CallServices", "startActivity");
        // The MainActivity static flag is set before every launch of the call activity.
        MainActivity.onResultAcitivtyFinished = true;
        Intent callActivityIntent = new Intent(getApplicationContext(), CallActivity.class);
        callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK // Start new activity
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);  // Reuse a running activity, closing anything above it
        startActivity(callActivityIntent);
    }

    public void startActivity(String action){
        Log.d("CallServices", "startActivity");
        MainActivity.onResultAcitivtyFinished = true;
        Intent callActivityIntent = new Intent(getApplicationContext(), CallActivity.class);
        callActivityIntent.setAction(action);
        callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK // Start new activity
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);  // Reuse a running activity, closing anything above it
        startActivity(callActivityIntent);
    }

    /**
     * Finishes the attached activity; MainActivity is reopened only when this service instance
     * placed an outgoing dial.
     */
    private void endActivity() {
        if(activityServiceCommunicator != null) {
            activityServiceCommunicator.finishActivity();
        }

        if(outCommingCall){
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
        }
    }

    /**
     * Tears down every call and resets shared state. The order matters: audio is returned to
     * normal, the ringing is stopped, and the receivers registered by setBroadcast are removed.
     * The notification is then dropped and Linphone is hung up and reset. Clearing the list and
     * the instance comes last.
     */
    private void end(){
        Log.i(TAG,"end");
        endActivity();
        setAudioMode(AudioManager.MODE_NORMAL);
        audioManager.abandonAudioFocus(null);
        try {
            // Fails when nothing rang, for example for an outgoing call, so errors are ignored.
            stopRinging();
        }catch (Exception ignored){}//CallEnd befor connected

        isCalling = false;
        resetVideoRequestValuest();
        unregisterReceiver();
        // Removes the foreground notification with id 5555 built in createCallNotification.
        stopForeground(true);
        PhonelixLinphoneManager instance = PhonelixLinphoneManager.getInstance();
        instance.hangUpAllCalls();
        instance.micMute(false);
        instance.enableSpeaker(false);
        // After this, no further callStatusUpdate reaches this instance.
        instance.removePhonelixLinphoneListener(this);
        if(bluetoothManager != null){
            useBlouToothHandFree(false);
        }


        // Cancelling the timer stops createCallNotification, which would otherwise call
        // startForeground again and restore the notification.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cleared under the lock so the timer task never builds a notification from a list being
        // emptied.
        synchronized (callUpdateLock) {
            calls.clear();
        }
        callService = null;
        currentCall = null;
        lastCall = null;
        serviceSendBroadcast();
    }

    private void unregisterReceiver() {
        unregisterReceiver(callNotificationListener);
        unregisterReceiver(rigingStopEventListener);
    }

    /**
     * Despite its name, this sends no broadcast: it asks BackgroundService, if running, to show
     * its "connected" notification again.
     */
    public void serviceSendBroadcast(){
        BackgroundService backgroundService = BackgroundService.getInstance();
        if(backgroundService != null) {
            backgroundService.createNotification(getString(R.string.connected),"");
        }
    }

    /**
     * With one call, the first notification shows the name or number and the "connecting" text,
     * and sets firstTime so a ticker appears.
     */
    private void createNewCallNotification() {
        if(moreCalls()){
            createCallNotification();
        }else {
            String notificationTitle = getNumber(calls.get(0));
            String notificationSubMessage = getString(R.string.connecting);
            createCallNotification(notificationTitle, notificationSubMessage,true);

        }
    }

    /**
     * Called every 200 ms by the timer. Several calls give a formatted count title, one call gives
     * its name and current status, and an empty list gives an empty title.
     */
    private void createCallNotification() {
        String notificationTitle  = "";
        String notificationSubMessage = "";
        if(moreCalls()){
            notificationTitle = String.format(getString(R.string.runnnings_calls),calls.size());
        }else if (calls.size() > 0){
            notificationTitle = getNumber(calls.get(0));
            notificationSubMessage = getString(R.string.callTime)+callInformation(currentCall);
        }
        createCallNotification(notificationTitle, notificationSubMessage,false);
    }

    /**
     * The ticker is set only on the first notification for a sole call, as "sub message: title".
     * Every rebuild reuses id 5555, so startForeground replaces the notification instead of
     * stacking one.
     */
    private void createCallNotification(String notificationTitle, String notificationSubMessage, boolean firstTime) {
        String ticker = null ;
        if(firstTime && calls.size() == 1){
           ticker = notificationSubMessage + ": " +  notificationTitle;

        }
        Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(),R.mipmap.phone_up);

        Intent activity = new Intent(this, CallActivity.class);
        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification brings the call activity forward, reusing a running instance.
        PendingIntent piActivity = PendingIntent.getActivity(this, 0, activity, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(ticker)
                .setWhen(0)
                .setOngoing(true)
                .setContentIntent(piActivity)
                .setContentTitle(notificationTitle)
                .setContentText(notificationSubMessage)
                .setLargeIcon(bitmapIcon)
                .setSmallIcon( R.drawable.phone_call_notification);


        // Max priority and the call category are applied only on API levels that support them.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            builder.setCategory(NotificationCompat.CATEGORY_CALL);
        }

        setAction(builder, FINISH , getString(R.string.hang_up), R.drawable.hang_up);

       startForeground( /*Id of notification*/ 5555, builder.build());
    }

    /**
     * Prefers the contact name and falls back to the number when the name is null, empty or the
     * text "null" in any case, so "NULL" shows the number. A null call gives "".
     */
    public static String getNumber(PhonelixCall call) {

        String number ;
        if(call == null){
            number = "";
        }else {
            number = call.getName();
            if (number == null || number.equals("") || number.toLowerCase().equals("null")) {
                number = call.getNumber();
            }
        }
        return number;
    }

    /**
     * Unselects all data
     *
     * @param calls Collection of retrieved data
     */
    private void unSelecAllData(ArrayList<PhonelixCall> calls) {
            for (int i = 0; i < calls.size(); i++) {
                calls.get(i).setSelected(false);
            }
    }

   /**
    * Builds an implicit broadcast with only the action. With request code 0 and no flags, the same
    * PendingIntent is reused for the same action on every rebuild.
    */
   private PendingIntent getPendingIntent(String action) {

        // Prepare intent which is triggered if the user chooses the action.
        Intent intent = new Intent();
        intent.setAction(action);
       return  PendingIntent.getBroadcast(
                this,
                0,
                intent,
                0);
    }

    private void setAction(NotificationCompat.Builder notificationBuilder, String action, String actionTitle, int drawable) {
        notificationBuilder.addAction(new NotificationCompat.Action(drawable,actionTitle,getPendingIntent(action)));
    }

    /**
     * The number is passed under the "notificationID" extra along with the name.
     */
    private void createCallMissedNotification(String name, String number) {
        Intent notificationIntent = new Intent();
        notificationIntent.putExtra("name", name);
        notificationIntent.putExtra("notificationID", number);
        phonelixNotificationManager.addMissedCallNotification(notificationIntent);
    }


    /**
     * Synchronized on the service and driven by the Linphone listener. CallReleased is ignored
     * because the CallEnd and Error states already do the cleanup.
     */
    @Override
    public synchronized void callStatusUpdate(LinphoneCall linphoneCall, LinphoneCall.State state, @Nullable String message) {
        if(state == LinphoneCall.State.CallReleased){
            return;
        }
        int posCall;
        // Entries are matched by LinphoneCall identity. An unknown LinphoneCall, such as a new
        // outgoing one, is attached to the newest entry; with an empty list the update is dropped.
        try {
            posCall = getCallPosition(linphoneCall);
        } catch (IllegalStateException e) {
            Log.d(TAG,"callStatusUpdate error, LinphoneCall is not in list",e);
            posCall = calls.size()-1;
            if(posCall == -1){
                return ;
            }
            calls.get(posCall).setCall(linphoneCall);

        }
        Log.i(TAG, "callStatusUpdate for call: " +linphoneCall);
        Log.i(TAG,"StatusActivity " + state +" pos: "+ posCall);
        Log.i(TAG,"Msg: "+ message);

        // Video bookkeeping in the connection object runs only while a single call exists.
        checkVideoRequest(linphoneCall);

        if (state == LinphoneCall.State.OutgoingRinging) {
            PhonelixCall call = calls.get(posCall);
            updateCallStatus(call);
        }else if (state == LinphoneCall.State.Connected) {
            callConnected(posCall);
            setMaxCountToDefault(calls.get(posCall));

            if(calls.size() == 1) {
                useBlouToothHandFree(true);
            }
        }else if (state == LinphoneCall.State.Pausing) {
            updateCallStatus(calls.get(posCall));

        } else if (state == LinphoneCall.State.Paused) {
            updateCallStatus(calls.get(posCall));

        }else if (state == LinphoneCall.State.Resuming) {
            updateCallStatus(calls.get(posCall));

        }else if (state == LinphoneCall.State.Error || state == LinphoneCall.State.CallEnd ) {
            // The end or error is recorded first and the entry is removed afterwards, because the
            // position is no longer valid after removal.
            callEndOrError(posCall, state, message);
            releaseCall(posCall);

        }else if (state == LinphoneCall.State.CallUpdatedByRemote){
            // Only a remote re-INVITE is forwarded; other states are just logged.
            callUpdateByRemote(linphoneCall);
        }
    }

    /**
     * Sets the core's maximum to 4 calls only when the sole call is a connected incoming one.
     */
    private void setMaxCountToDefault(PhonelixCall phonelixCall) {
        if((phonelixCall.getType() == PhonelixCallTypes.INCOMING_CALL) && phonelixCall.isConnected() && calls.size() == 1){
            PhonelixLinphoneManager.getInstance().getLinphoneCore().setMaxCalls(4);
        }
    }

    /**
     * An incoming ringing call stops the ringtone, switches focus to the voice stream and clears
     * its ringing flag. An outgoing call gets a 50 ms buzz instead. Fragments are then told the
     * position so they can refresh encryption.
     */
    private void callConnected(int posCall) {
        calls.get(posCall).setConnected(true);

        boolean ringing = calls.get(posCall).isRinging();
        if(ringing) {
                try {
                    stopRinging();
                } catch (Exception ignore) {
                }//CallConnected
            requestAudioFocus(AudioManager.STREAM_VOICE_CALL);

            calls.get(posCall).setRinging(false);
        }else{
            vibrator.vibrate(50);        // Short vibration when an outgoing call connects
        }
        changeSecurity(posCall);
    }

    private void callEndOrError(int posCall, LinphoneCall.State state, String msg) {
        // Error reasons are shown translated through translateErrorMSG; a plain end shows no
        // toast.
        if (state == LinphoneCall.State.Error && msg != null) {
            createToast(msg);
        }

        Log.i("CallServices", "CallEndet");

        PhonelixCall call = calls.get(posCall);
        // A call counts as missed when it never connected, was still ringing and was not declined;
        // decideCall sets DECIDED_CALL to exclude it.
        if(!call.isConnected() && call.isRinging() &&  calls.get(posCall).getType() != PhonelixCallTypes.DECIDED_CALL){
            call = calls.get(posCall);
            createCallMissedNotification(call.getName(), call.getNumber());
            calls.get(posCall).setType(PhonelixCallTypes.MISSED_CALL);
            Log.i("CallServices","IncomingCall");
        }
        // With the last call ending, the timer stops and isCalling clears before releaseCall runs
        // end().
        if(calls.size() == 1) {
            timer.cancel();
            timer = null;
            this.isCalling = false;
        }

        call = calls.get(posCall);
        updateCallStatus(call);
    }

    /**
     * When the remote side asks to add video the call does not carry yet, the update is deferred
     * so the user can answer. With several calls, the request goes straight to decideVideoRequest.
     */
    private void callUpdateByRemote(LinphoneCall call) {

        if(!call.getCurrentParams().getVideoEnabled() && call.getRemoteParams().getVideoEnabled()) {
            try {
                PhonelixLinphoneManager.getInstance().getLinphoneCore().deferCallUpdate(call);
                Log.d(TAG,"callUpdateByRemote call defered");

                if(moreCalls()) {
                    PhonelixLinphoneVideoConnection.getInstance().decideVideoRequest(call);
                }

            } catch (LinphoneCoreException e) {
                Log.e(TAG, "deferCallUpdate error", e);
            }
        }
    }
    /**
     * With several calls, a new selection is chosen while indexes are still valid, then the entry
     * is removed under the lock. The negated position is broadcast: removing index 2 sends -2. New
     * calls send positive indexes, so a value of 0 or less means removal. With one call or none,
     * everything ends.
     */
    private void releaseCall(int posCall) {
        if(calls.size() > 1) {
            nextSelectedPosition(posCall);
            synchronized (callUpdateLock) {
                calls.remove(posCall);
            }
            sendCallNumberChangeBroadCast(-posCall);
            // Ringing stops once no remaining entry is still ringing.
            checkStopRinging();
        }else
        if(calls.size() <=1){
            end();
        }
    }

    private void checkStopRinging() {
        if(shouldStopRing()){
            try {
                stopRinging();
            } catch (Exception e) {
                Log.d(TAG,"StopRinging warring",e );
            }
        }
    }

    private void checkVideoRequest(LinphoneCall linphoneCall) {
        if (!moreCalls()) {
            PhonelixLinphoneVideoConnection.getInstance().callStatsUpdated(linphoneCall);
        }
    }


    /**
     * Each fragment gets the position; CallFragmentSuperServiceComunicator defines what it
     * refreshes.
     */
    private void changeSecurity(int posCall) {
        for (CallFragmentSuperServiceComunicator comunicator : fragmentCommunicators) {
            comunicator.encryptionChange(posCall);
        }
    }




    @Override
    public void videoRequest() {
        // The flag lets the UI show the incoming video request; the activity is launched if it is
        // not attached.
        isIncomingRequestShowing = true;
        if(!isActivityRunning()){
            startActivity();
        }
    }
    /**
     * Set by videoRequest and setIncomingRequestShowing, and cleared by resetVideoRequestValuest
     * on video end and teardown.
     */
    boolean isIncomingRequestShowing;
    @Override
    public void videoRequestAccepted() {
        createToast(String.format(getString(R.string.accept_video_request), getNumber()));
        if(!isActivityRunning()) {
            try {
                startVideo(getCurrentCall().getLinphoneCall(), true);
            } catch (OperationCanceledException e) {
                createToast(e.getMessage());
            }
            startActivity();
        }

    }

    @Override
    public void videoRequestDecided() {
        createToast(String.format(getString(R.string.decides_video_call), getNumber()));
    }

    /**
     * Without an attached activity, the service itself toasts and switches video off on the
     * current call.
     */
    @Override
    public void videoEnd() {
        resetVideoRequestValuest();
        if(!isActivityRunning()) {
            createToast(String.format(getString(R.string.end_video_call), getNumber()));
            try {
                startVideo(getCurrentCall().getLinphoneCall(), false);
            } catch (OperationCanceledException e) {
                createToast(e.getMessage());
            }
        }
    }

    @Override
    public void callEncryptionChanged(LinphoneCall call) {
    }

    private void resetVideoRequestValuest() {
        isIncomingRequestShowing = false;
    }

    @Deprecated
    private PhonelixLinphoneVideoConnection getVideoConnetion(){

      return PhonelixLinphoneVideoConnection.getInstance();

    }

    /**
     * Returns true for an empty list, so checkStopRinging then stops any leftover ringing.
     */
    private boolean shouldStopRing() {
        for (PhonelixCall call : calls) {
            if(call.isRinging()){
                return false;
            }
        }
        return true;
    }

    /**
     * If the removed entry is selected, the one before it becomes current, wrapping from index 0
     * to the last. With [A,B,C] and A selected, C is selected. The selection is held by object, so
     * it survives the index shift after removal. A bad index selects the newest entry.
     */
    private void nextSelectedPosition(int posCall) {
        Log.d(TAG,"nextSelectedPosition: "+posCall);
        try {
            if (calls.get(posCall).isSelected()) {
                int pos = posCall - 1;
                if (pos == -1) {
                    pos = calls.size() - 1;
                }
                setCurrentCall(pos);
            }
        }catch (IndexOutOfBoundsException e){
            Log.d(TAG,"nextSelectedPosition error",e );
            setCurrentCall( calls.size()-1);
        }
    }




    @SuppressWarnings("unused")
    private void logCalls() {
        Log.d(TAG,"logCalls start");
        for (PhonelixCall call : calls) {
            try {
                Log.v(TAG, "Linphone call: "+call.getLinphoneCall());
                Log.v(TAG, "Linphone state: "+call.getLinphoneCall().getState());
            }catch (NullPointerException e){
                Log.d("CallService","LinphoneCall is null",e);
            }
        }
        Log.d(TAG,"logCalls end");
    }

    /**
     * Runs on the Timer's own thread every 200 ms from the start; while calling, it refreshes the
     * activity status and rebuilds the notification under the lock.
     */
    private void startTimer(){
        if(timer == null){
            timer = new Timer("CallServiceTimer");
            TimerTask timerTask = new TimerTask(){

                @Override
                public void run() {
                    if(isCalling) {
                        if(activityServiceCommunicator != null){
                            activityServiceCommunicator.statusUpdate();
                        }
                        synchronized (callUpdateLock) {
                            createCallNotification();
                        }
                    }
                }
            };
            timer.schedule(timerTask,0,200);
        }
    }

    /**
     * Matches by reference, not equals, and throws IllegalStateException when absent; callers
     * catch it to detect calls already removed.
     */
    public int getCallPosition(PhonelixCall call) {
        for(int i = 0;  i< calls.size(); i++) {
            if (call == calls.get(i)) {
                return i;
            }
        }
        throw new IllegalStateException("Hovor neni uložen v listu");
    }

    /**
     * Same identity search by LinphoneCall; a null argument matches the first entry whose
     * LinphoneCall is null.
     */
    @Override
    public int getCallPosition(LinphoneCall linphoneCall) {
        for(int i = 0;  i< calls.size(); i++) {
            if (linphoneCall == calls.get(i).getLinphoneCall()) {
                return i;
            }
        }
        throw new IllegalStateException("Hovor neni uložen v listu");
    }

    @Override
    public void zrtpKeyAccept(boolean quality, LinphoneCall linphoneCall) {
        // Records the user's verdict on the ZRTP authentication token for that call.
        linphoneCall.setAuthenticationTokenVerified(quality);
    }

    /**
     * Resource messages show long, while string messages such as SIP reasons show short.
     */
    @SuppressWarnings("deprecation")
    private void createToast(int msgId){
        createToast(getString(msgId), Toast.LENGTH_LONG);
    }

    @SuppressWarnings("deprecation")
    private void createToast(final String msg){
        createToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Posts to the main looper so callers on the timer or Linphone threads can show toasts. Every
     * message passes through translateErrorMSG.
     */
    private void createToast(final String msg, final int lenght){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallService.this,translateErrorMSG(msg), lenght).show();
            }
        });

    }

    /**
     * Handles the notification's hang-up action. It does nothing without a Linphone manager or
     * after calling ended. The list cleanup follows from the CallEnd state reported back.
     */
    BroadcastReceiver callNotificationListener = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG,"BroadcastResult " + intent.getAction());
            if(PhonelixLinphoneManager.getInstance() == null){
                return;
            }
            if(intent.getAction().equals(FINISH)) {
                if(isCalling){
                    hangUp(getCurrentCall());
                }
            }

        }
    };

    /**
     * Screen-off only silences ringing; the call stays up. The catch covers the case where no
     * ringtone was created or it was already released.
     */
    BroadcastReceiver rigingStopEventListener = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG,"intent action is: "+intent.getAction());
            try {
                stopRinging();
            } catch (Exception e) {
                Log.i(TAG, "stopRinging error", e);
            }
        }
    };

    /**
     * Vibration is cancelled first so it stops even if the player calls fail. The player is
     * released but not nulled, so callers wrap this in try.
     */
    private void stopRinging() {
        vibrator.cancel(); // In case we were vibrating.
        mPlayer.stop();
        mPlayer.release();
    }

    /**
     * Rebuilds the foreground notification for all calls; the argument is not read.
     */
    private void updateCallStatus(PhonelixCall call) {
            createCallNotification();
    }

    /**
     * The activity gets a generic change signal, while fragments showing several calls get the
     * signed position.
     */
    private void sendCallNumberChangeBroadCast(int pos) {
        if(activityServiceCommunicator != null){
            activityServiceCommunicator.callNumberChanged();
        }
        for (CallFragmentSuperServiceComunicator comunicator : fragmentCommunicators) {
            if(comunicator instanceof MoreCallFragmentServiceCommunicator) {
                ((MoreCallFragmentServiceCommunicator) comunicator).callNumberChanged(pos);
            }
        }
    }

    /**
     * Matching is case-insensitive on substrings, and both "busy" and "forbidden" map to the busy
     * text. For example, "486 Busy Here" becomes R.string.busy; unmatched messages pass through
     * unchanged.
     */
    private String translateErrorMSG(String errorMSG){
        String result = errorMSG;
        if (result.toLowerCase().contains("busy")) {
            result = getString(R.string.busy);
        } else if(result.toLowerCase().contains("forbidden")){
            result = getString(R.string.busy);
        }
        else if(result.toLowerCase().contains("not found")) {
            result = getString(R.string.number_not_exists_or_is_not_active);
        }
        return result;
    }

    private String callInformation(PhonelixCall call) {
        return callInformation(this,call);
    }

    /**
     * Builds the status text; the check order decides overlapping cases. Pause states show their
     * label with the elapsed duration, ended calls show "ending", and early media shows "ringing".
     * A connected call shows its duration, a ringing entry shows "incoming call", and everything
     * else shows "connecting".
     */
    public static String callInformation(Context context,PhonelixCall call) {
        if(call == null){
            return "";
        }

        if(call.getLinphoneCall() == null){
            return context.getString(R.string.connecting);
        }

        if(call.getLinphoneCall().getState() == LinphoneCall.State.Resuming) {
            return context.getString(R.string.resuming)+"("+ PhonelixTime.convertToDuration(call.getDuration())+")";
        }
        if(call.getLinphoneCall().getState() == LinphoneCall.State.Pausing) {
            return context.getString(R.string.pausing)+"("+ PhonelixTime.convertToDuration(call.getDuration())+")";
        }
        if(call.getLinphoneCall().getState() == LinphoneCall.State.Paused) {
            return context.getString(R.string.paused)+"("+ PhonelixTime.convertToDuration(call.getDuration())+")";
        }
        if(call.getLinphoneCall().getState() == LinphoneCall.State.PausedByRemote) {
            return context.getString(R.string.pausedByRemote)+"("+ PhonelixTime.convertToDuration(call.getDuration())+")";
        }
        if(isEnded(call.getLinphoneCall())) {
            return context.getString(R.string.ending_call);
        }
        if(call.getLinphoneCall().getState() == LinphoneCall.State.OutgoingEarlyMedia){
            return context.getString(R.string.ringing);
        }
        if(call.isConnected()){
            return PhonelixTime.convertToDuration(call.getDuration());
        }

        if(call.isRinging()) {
            return context.getString(R.string.incoming_call);
        }

        return context.getString(R.string.connecting);
    }

    /**
     * Maps call quality to bars: a negative value or null call gives signal_0, [0,1) signal_1,
     * [1,2) signal_2, [2,3) signal_3, and 3 or more signal_4. For example, 2.4 gives signal_3.
     */
    public static Drawable getDrawableSignalPicture(Context context,LinphoneCall currentLinphoneCall){
        Drawable drawable;
        if(currentLinphoneCall == null){
            drawable = ContextCompat.getDrawable(context,R.drawable.signal_0);
        }else {
            float callQuality = currentLinphoneCall.getCurrentQuality();
            Log.v(TAG,"callQuality is: " + callQuality);
            int id;
            if (callQuality >= 0) {
                id = R.drawable.signal_0;

                if (callQuality >= 0 && callQuality < 1) {
                    id = R.drawable.signal_1;
                } else if (callQuality >= 1 && callQuality < 2) {
                    id = R.drawable.signal_2;
                } else if (callQuality >= 2 && callQuality < 3) {
                    id = R.drawable.signal_3;
                } else if (callQuality >= 3) {
                    id = R.drawable.signal_4;
                }
                drawable = ContextCompat.getDrawable(context, id);
            }else {
                 drawable = ContextCompat.getDrawable(context, R.drawable.signal_0);
            }
        }
        return drawable;
    }

    private static boolean isEnded(LinphoneCall call){
        // Compares the states' numeric values, treating Error and CallEnd alike.
        return call.getState().value() == LinphoneCall.State.Error.value() || call.getState().value() == LinphoneCall.State.CallEnd.value();
    }

    public static boolean isPaused(PhonelixCall call) {
        try {
            // A null call or LinphoneCall is reported as not paused through the caught exception.
            return call.getLinphoneCall().getState() == LinphoneCall.State.Paused;
        }catch (NullPointerException ignore){}

        return false;
    }

    public static boolean isVideoRunning(PhonelixCall call) {
        try {
            // Video counts only once connected; missing objects give false.
            return call.isConnected() && call.getLinphoneCall().getCurrentParams().getVideoEnabled();
        }catch (NullPointerException ignore){}

        return false;
    }

    /**
     * Set from the dialed number in startCall and reset on every start command.
     */
    boolean isEmergencyCall;
    public boolean isEmergencyCall() {
        return isEmergencyCall;
    }

    // *************************************************************************************************
    // Camera
    // *************************************************************************************************

    @Override
    public void onRotationChange(int rotation) {
        PhonelixLinphoneManager.getInstance().rotationChange(rotation);
    }

    @Override
    public boolean hasFrontCam() {
        // Reports the manager's camera-switch capability field.
        return PhonelixLinphoneManager.getInstance().isAbleToCameraSwitch;
    }

    @Override
    public boolean isFrontCamUse() {
        return PhonelixLinphoneManager.getInstance().isCurentFrontentCamera();
    }

    @Override
    public boolean isVideoRunning() {
        return isVideoRunning(getCurrentCall());
    }

    @Override
    public void setIncomingRequestShowing(boolean show) {
        isIncomingRequestShowing = show;
    }

    @Override
    public boolean isIncomingRequestShowing() {
        return isIncomingRequestShowing;
    }

    @Override
    public String getNumber() {
        return getNumber(getCurrentCall());
    }

    @Override
    public String getLocalNumber() {
        // Empty while there is no call or the current call is still ringing.
        PhonelixCall currentCall = getCurrentCall();

        if(currentCall == null){
            return "";
        }else if(currentCall.isRinging()){
            return "";
        }else {
            return getLocalNumber(currentCall.getNumber(),currentCall.getLocalNumber());
        }
    }

    /**
     * Numbers of 9 or 13 characters use the clip number. A null clip number, not loaded yet, gives
     * "", an empty one gives the hidden-number text, and any other is shown. Every other length
     * shows the current SIP number.
     */
    private String getLocalNumber(String number,String clipNumber) {
        String localNumber;
        PhonelixLinphoneManager linphoneManager = PhonelixLinphoneManager.getInstance();
        if (number.length() == 9 || number.length() == 13) {
            if(clipNumber == null){
                localNumber = "";
            }else if(clipNumber.equals("")){
                localNumber = getString(R.string.hidden_number);
            }else {
                localNumber = clipNumber;
            }
        } else {
            localNumber = linphoneManager.getCurrentSipNumber();
        }
        return localNumber;
    }

    @Override
    public ArrayList<PhonelixCall> getCalls() {
        // Returns the live list, so callers see and affect the service's own entries.
        return calls;
    }

    @Override
    public PhonelixCall getCurrentCall() {
        return currentCall;
    }

    @Override
    public boolean isCurrentCallPause() {
        try {
            LinphoneCall.State state = getCurrentCall().getLinphoneCall().getState();
            // Pausing and Resuming also count as paused, so the UI treats transitions as paused.
            return state == LinphoneCall.State.Paused || state == LinphoneCall.State.Pausing || state == LinphoneCall.State.Resuming;
        }catch (NullPointerException ignore){}

        return false;
    }

    @Override
    public boolean isCurrentCallEnd() {
        try {
            LinphoneCall.State state = getCurrentCall().getLinphoneCall().getState();
            return state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error;
        }catch (NullPointerException ignore){}

        return false;
    }

    private void setCurrentCall(PhonelixCall call) {
        // Throws IllegalStateException when the call is not in the list.
        setCurrentCall(getCallPosition(call));
    }

    @Override
    public void setCurrentCall(int posCall) {
        Log.d(TAG,"setCurrentCall pos: "+posCall);
        // -1 is ignored. Otherwise all flags are cleared, one is selected, current is set and
        // fragments are told the position. An index beyond the list throws.
        if(posCall != -1) {
            unSelecAllData(calls);
            calls.get(posCall).setSelected(true);
            currentCall = calls.get(posCall);
            changeSecurity(posCall);
        }
    }


    @Override
    public boolean moreCalls() {
        return calls.size() > 1;
    }

    @Override
    public VideoSize getCurrentVideoSize() {
       return PhonelixLinphoneManager.getInstance().getLinphoneCore().getPreferredVideoSize();
    }

    @Override
    public void pauseCall(LinphoneCall call, boolean value) {
        PhonelixLinphoneManager phonelixLinphoneManager = PhonelixLinphoneManager.getInstance();
        if(value){
            phonelixLinphoneManager.pauseCall(call);
        }else{
            phonelixLinphoneManager.resumeCall(call);
        }
    }

    @Override
    public void setVideoSize(LinphoneCall call, VideoSize videoSize) {
        int result = PhonelixLinphoneManager.getInstance().changeVideoSize(call, videoSize);
        // A nonzero result from the manager means failure and shows a toast.
        if( result != 0){
            createToast(R.string.operation_failed);
        }
    }

    @Override
    public void setMicGain(float level){
        PhonelixLinphoneManager.getInstance().setMicGain(level);
    }

    @Override
    public void muteMic(boolean enlabe) {
        PhonelixLinphoneManager linphoneManager = PhonelixLinphoneManager.getInstance();
        this.micMuted = enlabe;
        linphoneManager.micMute(enlabe);
        // The notification is rebuilt right away instead of waiting for the next timer tick.
        createCallNotification();
    }

    @Override
    public void onKeyBoardClick(char c) {
        PhonelixLinphoneManager phonelixLinphoneManager = PhonelixLinphoneManager.getInstance();
        LinphoneCore core = phonelixLinphoneManager.getLinphoneCore();
        // Sends the key as DTMF on the core.
        core.sendDtmf(c);
    }

    @Override
    public boolean isMuteMic() {
        return  PhonelixLinphoneManager.getInstance().getLinphoneCore().isMicMuted();
    }

    private boolean isActivityRunning() {
        // Depends on the activity registering and unregistering through
        // setCallActivityServiceComuniator.
        return activityServiceCommunicator != null;
    }

    @Override
    public LinphoneCore.MediaEncryption getMediaEncryption() {
        // Requires a current call with a LinphoneCall.
        return currentCall.getLinphoneCall().getCurrentParams().getMediaEncryption();
    }

    /**
     * Checks the current, then the remote, call parameters. It shows a toast and returns false
     * when the parameters are missing or have low-bandwidth mode enabled, so both toasts can
     * appear. Toasts are shown directly, so it must run on the UI thread.
     */
    @UiThread
    public boolean isEnoughtForVideoCall(PhonelixCall call){
        boolean isEnought = true;
        try {
            LinphoneCallParams linhponeCallparams = call.getLinphoneCall().getCurrentParams();
            boolean localLowBandwidth = linhponeCallparams != null && !linhponeCallparams.isLowBandwidthEnabled();
            if (!localLowBandwidth) {
                Toast.makeText(this, R.string.local_low_bandwidht_to_video_call, Toast.LENGTH_LONG).show();
                isEnought = false;
            }

            linhponeCallparams = call.getLinphoneCall().getRemoteParams();
            boolean remoteLowBandwidth = linhponeCallparams != null && !linhponeCallparams.isLowBandwidthEnabled();
            if (!remoteLowBandwidth) {
                Toast.makeText(this, R.string.remote_caller_has_low_bandwidth_to_video_call, Toast.LENGTH_LONG).show();
                isEnought = false;
            }

        }catch (NullPointerException e){
            Log.e(TAG, "isEnoughtForVideoCall error", e);
            isEnought = false;
        }

        return isEnought;
    }



    @Override
    public void enableCamera(LinphoneCall call, boolean enabled) {
        Log.d(TAG, "enableCamera: "+enabled);
        PhonelixLinphoneManager.getInstance().enableCamera(call,enabled);
    }

    private  String getAdress(LinphoneCall call){
        // Gives the user part of the remote SIP address.
        return call.getRemoteAddress().getUserName();
    }



    /**
     * A null call does nothing. Enabling video turns the speaker on and updates echo handling
     * first. A cancelled start clears startByThisSide and rethrows, so callers must catch
     * OperationCanceledException.
     */
    @Override
    public void startVideo(LinphoneCall call, boolean enable ) {
        Log.i(TAG,"startVideo: "+enable);
        if(call != null) {
            PhonelixLinphoneManager linphoneManager = PhonelixLinphoneManager.getInstance();
            PhonelixLinphoneVideoConnection connection = PhonelixLinphoneVideoConnection.getInstance();


            try {
                if (enable) {
                    linphoneManager.enableSpeaker(true);
                    linphoneManager.updateEcho();
                }
                linphoneManager.startVideo(call, enable);
            } catch (OperationCanceledException e) {
                Log.e("CallSevices", "startVideo: " + enable +" error" , e);
                connection.startByThisSide = false;
                throw e;
            }
        }
    }
    @Override
    public void changeCam(LinphoneCall call, boolean backCam) throws Exception {
        Log.i(TAG,"changeCam backCam: "+backCam);

        PhonelixLinphoneManager manager = PhonelixLinphoneManager.getInstance();
        PhonelixLinphoneManager linphoneManager = manager;
        // The requested camera is remembered even if the switch fails; a nonzero result is thrown
        // as an Exception carrying the operation-failed text.
        this.backCam = backCam;
        if (linphoneManager.changeCam(call, backCam) != 0) {
            throw new Exception(getString(R.string.operation_failed));
        }
    }

    @Override
    public void setVideoWindow(@Nullable AndroidVideoWindowImpl androidVideoWindow) {
        PhonelixLinphoneManager linphoneMan = PhonelixLinphoneManager.getInstance();
        linphoneMan.setVideoWindow(androidVideoWindow);
    }
    @Override
    public void setPreviewWindow(@Nullable SurfaceView surfaceView) {
        PhonelixLinphoneManager linphoneMan = PhonelixLinphoneManager.getInstance();
        linphoneMan.setPreviewWindow(surfaceView);
    }

    @Override
    public void speakerOn(boolean speakerOn) {
        final PhonelixLinphoneManager linphoneMan = PhonelixLinphoneManager.getInstance();
        // The speaker flag is stored, echo handling is refreshed for the new route, and the
        // notification is rebuilt.
        speakerEnable = speakerOn;
        linphoneMan.enableSpeaker(speakerOn);

        linphoneMan.updateEcho();
        createCallNotification();
    }

    @Override
    public boolean isSpeakerOn() {
        return PhonelixLinphoneManager.getInstance().getLinphoneCore().isSpeakerEnabled();
    }



    //**************************************   Call  **************************************

    public void acceptCall(PhonelixCall call) throws LinphoneCoreException {
        // The manager's LinphoneCoreException passes through to the caller.
        PhonelixLinphoneManager.getInstance().acceptCall(call.getLinphoneCall());
    }


    @Override
    public void decideCall(PhonelixCall call) {
        // The type is set before declining so callEndOrError does not record this call as missed.
        call.setType(PhonelixCallTypes.DECIDED_CALL);
        PhonelixLinphoneManager.getInstance().decideCall(call.getLinphoneCall());
    }

    @Override
    public void endOthersCall() {
        // Each non-current call is only asked to hang up; entries leave the list when their end
        // state reaches callStatusUpdate.
        for (PhonelixCall call: calls) {
            if(call != getCurrentCall()){
                hangUp(call);
            }
        }
    }

    @Override
    public void hangUp(PhonelixCall call) {

       // A null call is only logged.
       if(call == null){
           Log.e(TAG,"Call is null");
       }else {
           PhonelixLinphoneManager.getInstance().hangUpCall(call.getLinphoneCall());
       }
    }

    @Override
    public boolean isBlueToothHandFreeAvaible(){
        // Uses the bluetoothManager obtained in onStartCommand.
        return bluetoothManager.isBluetoothHeadsetAvailable();
    }

    @Override
    public boolean isBlueToothHandFreeUse(){
        return  bluetoothManager.isUsingBluetoothAudioRoute();
    }

    /**
     * true routes audio to a headset only if one is available and routing succeeds. false always
     * disables SCO and returns true. For example, true with no headset returns false and changes
     * nothing.
     */
    public boolean useBlouToothHandFree(boolean userBlueToothHandFree) {
        boolean seted = false;
        if(userBlueToothHandFree && isBlueToothHandFreeAvaible()){
            if( bluetoothManager.routeAudioToBluetooth()){
                seted = true;
            }
        }else if(!userBlueToothHandFree){
            bluetoothManager.disableBluetoothSCO();
            seted = true;
        }
        return seted;
    }
}
