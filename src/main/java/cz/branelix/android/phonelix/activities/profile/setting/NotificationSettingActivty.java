/*
 * Shows and saves notification preferences: three switches written straight to the shared
 * preferences, and two pickers for the ringing tone and the notification tone. On resume the
 * screen checks storage permission, then either reuses tone lists cached in static fields or loads
 * them with GetTonesTask. That task fills the name and Uri lists and finds the saved choices, and
 * setDialogs then builds one single-choice dialog per tone type. In each dialog name row 0 is "no
 * tone", row 1 is the system default and name row n maps to Uri n - 1; Save stores "0" or the Uri
 * string. Tapping a row previews the tone through one MediaPlayer, which Save, Cancel, dialog
 * cancel and onDestroy stop.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixNotificationManager;
import cz.branelix.android.phonelix.custom_view.ton.CheckableRelativeLayout;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.IOException;
import java.util.ArrayList;

public class NotificationSettingActivty extends SettingActivitySuperClass {

    /**
     * Index of the saved ringing tone in ringTonesName: 0 for no tone, 1 for the system default, n
     * for Uri n - 1 of data.get(0). Being static, it lives as long as the cached lists do.
     */
    private static int selectedRingingTone;
    /**
     * Same indexing as selectedRingingTone, but for notificationTonesName and data.get(1).
     */
    private static int selectedNotificationTone;

    /**
     * Preference keys; the two tone keys hold either "0" for no tone or a tone Uri string, as
     * written by the Save button.
     */
    public static final String APP_STATUS_NOTIFICATION_KEY = "app_status_notification";
    public static final String VIBRATE_KEY = "vibrate";
    public static final String LED_NOTIFI_KEY = "led";
    public static final String RINGING_TON_KEY = "ring_tone";
    public static final String NOTIFICATION_TON_KEY = "notificationTon";

    /**
     * Preview player; null means nothing is playing, and each start is preceded by stopPlay so at
     * most one exists.
     */
    private MediaPlayer mPlayer;

    /**
     * Display names per tone type, filled by GetTonesTask and shown by the dialog adapters, so
     * their order must match data's Uri order shifted by one.
     */
    static ArrayList<String> ringTonesName = null;
    static ArrayList<String> notificationTonesName = null;

    /**
     * Built by setDialogs and null until tones have loaded, which is why the row clicks check
     * isDataLoading and loadError first.
     */
    Dialog ringTonesDialog;
    Dialog notificationTonesDialog;

    /**
     * isDataLoading is true while GetTonesTask prepares; loadError is set when setDialogs finds no
     * usable data, and then the tone rows ignore taps.
     */
    private boolean isDataLoading;
    private boolean loadError;

    /**
     * Cached tone Uris, index 0 for ringing and 1 for notification, each list starting with its
     * type's default Uri; an element is null when the system reported no tones of that type. Being
     * static, it lets later visits skip loading.
     */
    private static ArrayList<ArrayList<Uri>> data;
    TextView txtRing;
    TextView txtNotification;

    private SwitchCompat switchAppStatusNotification;
    private SwitchCompat switchLedDiodNotifi;
    private SwitchCompat switchVibrate;
    private PhonelixNotificationManager notificationManager;
    private GetTonesTask getTonesTask;

    View permisionAlert;
    View ringingLayout;
    View notificationLayout;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-checks only when the grant succeeded for request code 1005, so the alert view hides
        // once storage access is given.
        if (PhonelixPermision.isAllowe(grantResults)) {
            if (requestCode == 1005) {
                checkPermision();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);

        notificationManager = new PhonelixNotificationManager(this);

        getView();
        setView();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a permission granted meanwhile hides the alert and a load
        // cancelled in onPause is restarted while data is still empty.
        checkPermision();
        getTones();
    }

    @Deprecated
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Unchecking the switch fires its change listener, which stores false and refreshes
            // the status notification.
            if(action.equals("com.phonelix.android.STATUS_NOTIFICATION_DISMISS")){
                switchAppStatusNotification.setChecked(false);
            }
        }
    };

    @Deprecated
    private void registerBroadcastListener(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.phonelix.android.STATUS_NOTIFICATION_DISMISS");

        registerReceiver(broadcastReceiver,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops loading when the screen leaves; onResume calls getTones again, which starts a new
        // task if data is still empty.
        if(getTonesTask != null) {
            getTonesTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases any preview still playing so the sound does not outlive the screen.
        stopPlay();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setValues() {
        // Each listener is detached while the saved value is applied, so restoring state neither
        // writes the preference back nor, for the status switch, rebuilds the notification.
        // Defaults are vibration and LED on, status notification off.
        switchVibrate.setOnCheckedChangeListener(null);
        switchVibrate.setChecked(preferences.getBoolean(VIBRATE_KEY, true));
        switchVibrate.setOnCheckedChangeListener(new OnVibrationCheckChangeListener());

        switchLedDiodNotifi.setOnCheckedChangeListener(null);
        switchLedDiodNotifi.setChecked(preferences.getBoolean(LED_NOTIFI_KEY, true));
        switchLedDiodNotifi.setOnCheckedChangeListener(new OnLedNotificationCheckChangeListener());

        switchAppStatusNotification.setOnCheckedChangeListener(null);
        switchAppStatusNotification.setChecked(preferences.getBoolean(APP_STATUS_NOTIFICATION_KEY,false));
        switchAppStatusNotification.setOnCheckedChangeListener(new OnStatusNotificationCheckChangeListenr());

    }

    /**
     * Get view and set Action to listenre
     */
    private void getView() {
        txtRing = (TextView) findViewById(R.id.txtRingingName);
        txtNotification = (TextView) findViewById(R.id.txtNotificationName);

        switchVibrate = (SwitchCompat) findViewById(R.id.switchVibrate);
        switchLedDiodNotifi = (SwitchCompat) findViewById(R.id.switchLedDiodNotifi);
        switchAppStatusNotification = (SwitchCompat) findViewById(R.id.appStatusNotificationSwitch);

        permisionAlert = findViewById(R.id.permisionAlert);

        ringingLayout = findViewById(R.id.ringingLayout);
        notificationLayout = findViewById(com.phonelix.android.R.id.notificationLayout);

        ringingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialogs exist only after setDialogs has run, so taps are ignored while loading
                // or after a load error.
                if (!isDataLoading && !loadError) {
                    ringTonesDialog.show();
                }
            }
        });

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDataLoading && !loadError) {
                    notificationTonesDialog.show();
                }
            }
        });

        findViewById(R.id.vibrateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row toggles the switch, which fires its change listener and
                // saves the new value.
                switchVibrate.setChecked(!switchVibrate.isChecked());
            }
        });

        findViewById(R.id.ledDiodLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLedDiodNotifi.setChecked(!switchLedDiodNotifi.isChecked());
            }
        });

        findViewById(R.id.appStatusNotificationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAppStatusNotification.setChecked(!switchAppStatusNotification.isChecked());
            }
        });
    }

    /**
     * Update the application status notification with the current online status
     */
    private void sendChangeNotifcationBroadCast() {
        OnlineStatus status;
        // When isOnline() is false the notification gets the offline status whatever the
        // background service's current status is.
        if (isOnline()) {
            status = BackgroundService.currentStatus;
        } else {
            status = OnlineStatus.OFLINE;
        }
        Intent intent = new Intent();
        intent.putExtra("status", OnlineStatus.getStatus(this, status));
        intent.putExtra("serverRequest", BackgroundService.serverResult);

        notificationManager.addStatusAplicationNotification(intent);
    }

    /**
     * Check permision for read ringing ton and set alert view
     */
    private void checkPermision() {
        // Are we allow the app read info about avaible ringing tons?
        if (PhonelixPermision.checkStoragePermission(this)) {
            permisionAlert.setVisibility(View.GONE);
        } else {
            // The click listener is set only while the alert is shown; the permission answer comes
            // back through onRequestPermissionsResult.
            permisionAlert.setVisibility(View.VISIBLE);
            permisionAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ask the user for the storage permision
                    PhonelixPermision.requsetStoragePermision(NotificationSettingActivty.this);
                }
            });
        }
    }

    /**
     * Have we already stored your tones data? If so, create dialog, otherwise load them in AsyncTask
     */
    private void getTones() {
        // Static data survives the activity, so after a successful load later visits rebuild the
        // dialogs straight away, using the cached selection indexes.
        if (data == null || data.size() == 0) {
            getTonesTask = new GetTonesTask();
            getTonesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            isDataLoading = false;
            setDialogs();
        }
    }

    /**
     * Class for checked vibration
     */
    class OnVibrationCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the switch state at once; apply() writes asynchronously, so the UI thread
            // does not wait on disk.
            editor.putBoolean(VIBRATE_KEY, switchVibrate.isChecked());
            editor.apply();
        }
    }

    /**
     * Class for checked LED diod on incomming notification
     */
    class OnLedNotificationCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(LED_NOTIFI_KEY, switchLedDiodNotifi.isChecked());
            editor.apply();
        }
    }

    /**
     * Class for checked status Notifications
     */
    class OnStatusNotificationCheckChangeListenr implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(APP_STATUS_NOTIFICATION_KEY, switchAppStatusNotification.isChecked());
            editor.apply();

            // Runs after the preference is stored, so the notification manager is called on every
            // toggle, on or off.
            sendChangeNotifcationBroadCast();
        }
    }

    /**
     * Async task for get list of avaible ringing tons(also for incoming notification tons)
     */
    class GetTonesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks loading and shows placeholder labels on the UI thread before the background
            // work starts.
            isDataLoading = true;
            txtRing.setText(R.string.loading);
            txtNotification.setText(R.string.loading);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Holds the class lock because the name lists and data are static; a second task, for
            // example from another instance, cannot interleave its writes with this one.
            synchronized (NotificationSettingActivty.class) {
            // Fresh lists on every run, so getTones can append names without clearing old ones.
            ringTonesName = new ArrayList<String>();
            notificationTonesName = new ArrayList<String>();

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            ArrayList<Uri> ringingTon = getTones(RingtoneManager.TYPE_RINGTONE);
            ArrayList<Uri> notificationTon = getTones(RingtoneManager.TYPE_NOTIFICATION);

            ArrayList<ArrayList<Uri>> data = new ArrayList<ArrayList<Uri>>();
            data.add(ringingTon);
            data.add(notificationTon);

            // Assigned last, after both tone types have been built.
            NotificationSettingActivty.data = data;
            return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dialogs are built only when the task was not cancelled.
            if (!isCancelled()) {
                setDialogs();
            }

            isDataLoading = false;
        }


        /**
         * Get list of avaible tones from system
         *
         * @param type Type of Tones
         * @return List of tones Uri
         */
        private ArrayList<Uri> getTones(int type) {
            RingtoneManager ringtoneManager = new RingtoneManager(NotificationSettingActivty.this);
            ringtoneManager.setType(type);
            int count = ringtoneManager.getCursor().getCount();

            // An empty tone list is returned as null, and only the "no tone" name is added for
            // this type.
            if (count == 0){
                (type == RingtoneManager.TYPE_NOTIFICATION ? notificationTonesName : ringTonesName).add(getString(R.string.no_ton));
                return null;
            }

            ArrayList<Uri> resultList = new ArrayList<Uri>();
            // Positions whose Ringtone cannot be created are skipped, so the Uri list can be
            // shorter than count; names come from the kept Uris, so both lists stay aligned.
            for (int i = 0; i < count; i++) {
                if (ringtoneManager.getRingtone(i) != null) {
                    resultList.add(ringtoneManager.getRingtoneUri(i));
                }
            }

            // The "no tone" name goes first into the list, which is still empty here for a fresh
            // run.
            if(type == RingtoneManager.TYPE_NOTIFICATION){
                notificationTonesName.add(0,getString(R.string.no_ton));
            }
            else{
                ringTonesName.add(0,getString(R.string.no_ton));
            }
            for (Uri uri : resultList) {
                String toneName = PhonelixFileManager.getFileNameTitle(NotificationSettingActivty.this,uri);
                if (type == RingtoneManager.TYPE_NOTIFICATION) {
                    notificationTonesName.add(toneName);
                } else {
                    ringTonesName.add(toneName);
                }
            }

            // Example: with kept tones A, B, C the Uris become [default, A, B, C] and the names
            // [no tone, default title, A, B, C], so name row n always maps to Uri n - 1.
            resultList.add(0, RingtoneManager.getDefaultUri(type));

            if (type == RingtoneManager.TYPE_NOTIFICATION) {
                notificationTonesName.add(1, getDefaulToneFilename(resultList.get(0)));
            } else {
                ringTonesName.add(1, getDefaulToneFilename(resultList.get(0)));
            }

            // Resolves the saved selection while this list is at hand, before it is stored in
            // data.
            getSelectedUri(resultList, type);
            return resultList;
        }
    }


    /**
     * Get display name of default ton
     *
     * @param value Uri of ton
     * @return Name of default ton
     */
    private String getDefaulToneFilename(Uri value) {
        Ringtone ringtone = RingtoneManager.getRingtone(this, value);

        String ringtoneTitle = "";
        if (ringtone == null) {
            // A default Uri that cannot be resolved shows the "unavailable" text instead.
            ringtoneTitle = getString(R.string.unavailable);
        } else {
            ringtoneTitle = ringtone.getTitle(this);
            // Titles containing the default_ringtone text and a "(" are cut to the first bracketed
            // part: "X (Beep)" becomes "(Beep)", and with a second "(" only the text between the
            // first two remains.
            if (ringtoneTitle.contains(getString(R.string.default_ringtone)) && ringtoneTitle.contains("(")) {
                ringtoneTitle = "("+ringtoneTitle.split("\\(")[1];
            }
        }

        return ringtoneTitle;
    }

    /**
     * Get user selected tons for ringing and notification
     *
     * @param tons List of tones Uri, the default tone first
     * @param type Type of Tones
     */
    private void getSelectedUri(ArrayList<Uri> tons, int type) {
        String key = type == RingtoneManager.TYPE_NOTIFICATION ? NOTIFICATION_TON_KEY : RINGING_TON_KEY;

        // With nothing saved, the default Uri string is used; it equals Uri index 0 and so selects
        // name row 1.
        String selectedTone = preferences.getString(key, RingtoneManager.getDefaultUri(type).toString());
        // "0" is the value Save stores for the no tone row.
        if (selectedTone.equals("0")) {
            if (type == RingtoneManager.TYPE_RINGTONE) {
                selectedRingingTone = 0;
            } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
                selectedNotificationTone = 0;
            }
        } else {
            // Index is shifted by one because name row 0 is "no tone". If no Uri matches, for
            // example when the saved tone is gone, the static index keeps its previous value.
            for (int i = 0; i < tons.size(); i++) {
                if (selectedTone.equals(tons.get(i).toString()) && type == RingtoneManager.TYPE_RINGTONE) {
                    selectedRingingTone = i + 1;
                } else if (selectedTone.equals(tons.get(i).toString()) && type == RingtoneManager.TYPE_NOTIFICATION) {
                    selectedNotificationTone = i + 1;
                }
            }
        }
    }

    /**
     * Set ringingTonesDialog and notificationTonesDialog
     */
    private void setDialogs() {
        if (data != null && data.size() == 2) {
            ringTonesDialog = setSelectToneDialog(getString(R.string.ringing), data.get(0), RingtoneManager.TYPE_RINGTONE, selectedRingingTone);
            notificationTonesDialog = setSelectToneDialog(getString(R.string.message_noice), data.get(1), RingtoneManager.TYPE_NOTIFICATION, selectedNotificationTone);
            // The saved indexes pick the labels, using the same row offsets as the dialogs.
            txtRing.setText(ringTonesName.get(selectedRingingTone));
            txtNotification.setText(notificationTonesName.get(selectedNotificationTone));
        } else {
            // Without both lists the labels show no tone, and loadError keeps the pickers from
            // opening.
            txtRing.setText(R.string.no_ton);
            txtNotification.setText(R.string.no_ton);
            loadError = true;
        }
    }

    /**
     * Create dialog for selected tones
     *
     * @param title         Title of dialog
     * @param data          Tons for select
     * @param type          Need define type of data, this type use for save a tone data
     * @param selectedIndex Default selected position
     * @return Dialog for use
     */
    private Dialog setSelectToneDialog(String title, final ArrayList<Uri> data, final int type, int selectedIndex) {
        // The adapter shows the static name list for this type, so its rows line up with data
        // shifted by one.
        final ArrayList<String> names = type == RingtoneManager.TYPE_NOTIFICATION ? notificationTonesName : ringTonesName;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
        builder.setTitle(title);

        final ListView listView = new ListView(new ContextThemeWrapper(this, R.style.DialogTheme));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new DialogListAdapter(new ContextThemeWrapper(this, R.style.DialogTheme),R.layout.list_view_choose_ton,names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Save handler reads the checked row of this list.
                // Any preview that is playing is stopped first, so only one MediaPlayer exists at
                // a time. Row 0 ("no tone") only stops playback.
                stopPlay();
                if (position != 0) {
                    Uri selectedTon = data.get(position-1);
                    startPlay(NotificationSettingActivty.this, selectedTon);
                }
            }
        });

        builder.setView(listView);

        // Pre-checking the saved row gives Save a checked position to read even if the user taps
        // nothing.
        listView.setItemChecked(selectedIndex, true);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopPlay();

                SharedPreferences.Editor editor = preferences.edit();
                String selectedTon;
                // Position 0 is stored as "0"; any other position n stores Uri n - 1, so row 3
                // with Uris [default, A, B, C] stores B.
                int selectedPosition = listView.getCheckedItemPosition();

                if(selectedPosition == 0){
                    selectedTon = "0";
                }
                else{
                    selectedTon = data.get(selectedPosition-1).toString();
                }

                if (type == RingtoneManager.TYPE_NOTIFICATION) {
                    // Updating the static index makes a rebuilt dialog open with this row checked.
                    selectedNotificationTone = selectedPosition;

                    txtNotification.setText(notificationTonesName.get(selectedPosition));
                    editor.putString(NOTIFICATION_TON_KEY, selectedTon);
                } else {
                    selectedRingingTone = selectedPosition;

                    txtRing.setText(ringTonesName.get(selectedPosition));
                    editor.putString(RINGING_TON_KEY, selectedTon);
                }

                editor.apply();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopPlay();

                dialog.dismiss();
            }
        });

        // Back or an outside touch cancels without Save, so playback must be stopped here too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopPlay();
            }
        });

        return builder.create();
    }

    /**
     * List Adapter to dialog picker tons lists
     */
    class DialogListAdapter extends ArrayAdapter<String>{
        final Context context;
        final ArrayList<String> names;

        public DialogListAdapter(Context context, int resource, ArrayList<String> names) {
            super(context, resource, names);
            this.context = context;
            this.names = names;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are recycled with a ViewHolder kept in the view tag, so child lookups happen
            // once per inflated row.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_view_choose_ton,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.txtType);
                viewHolder.detail = (TextView) convertView.findViewById(R.id.txtDetail);
                viewHolder.rootLaout = (CheckableRelativeLayout) convertView.findViewById(com.phonelix.android.R.id.rootLayout);

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Hidden first because a recycled row may come from position 1, where the detail was
            // shown.
            viewHolder.detail.setVisibility(View.GONE);

            // Row 1 is the default tone: a fixed label, with the resolved default title as detail.
            if (position == 1) {
                viewHolder.detail.setVisibility(View.VISIBLE);
                viewHolder.text.setText(R.string.default_ringtone);
                viewHolder.detail.setText(names.get(position));
            }
            else {
                viewHolder.text.setText(names.get(position));
            }

            return convertView;
        }

        class ViewHolder{
            TextView text;
            TextView detail;
            CheckableRelativeLayout rootLaout;
        }
    }

    /**
     * Play selected tone
     *
     * @param context Current activity
     * @param uri     Uri of selected tone file
     */
    private void startPlay(Context context, Uri uri) {
        try {
            mPlayer = new MediaPlayer();

            mPlayer.setDataSource(context, uri);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() loads the tone synchronously on the UI thread before start().
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            System.out.print(e.getMessage());
            // On any failure the half-built player is released and cleared, so stopPlay later
            // finds null.
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Stop and release player
     */
    private void stopPlay() {
        // The null check makes repeated calls harmless; row clicks, Save, Cancel, dialog cancel
        // and onDestroy all call this.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
