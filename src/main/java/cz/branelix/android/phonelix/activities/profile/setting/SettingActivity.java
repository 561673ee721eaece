/*
 * Settings screen that opens the sub-setting screens, imports device contacts and turns
 * call-history synchronization on or off. Each check change on the sync switch saves the choice in
 * per-user preferences. When the change came from the user and phone permission is held, it runs
 * SynchHistoryLoader, which copies every unsynchronized record into the main call database behind
 * a cancelable progress dialog. Permission answers come back through onRequestPermissionsResult
 * and resume the contact import or the history sync. The switch state is reloaded from the
 * database on each resume and on each AppStatus status change while the activity is registered
 * between onResume and onPause.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.contacts.local.ContactImport;
import cz.branelix.android.phonelix.database.CallDatabase;
import cz.branelix.android.phonelix.items.record.CallRecord;
import cz.branelix.android.phonelix.other.PhonelixPermision;

public class SettingActivity extends SettingActivitySuperClass implements BackgroundComunicator {
    private static final String TAG = SettingActivity.class.getSimpleName();
    private CallDatabase callDatabase;
    private SwitchCompat sendSMSSwitch, historySynchSwitch;
    private SynchHistoryLoader synchHistoryLoader;
    private PhonelixContactsManager contacsManager;
    private RelativeLayout deleteHistoryLayout;
    private TextView txtDeleteHistory, txtDeleteHistorySubtitle;
    /**
     * Preference key written with the switch state on every check change, whether the change came
     * from the user or from code.
     */
    public static final String HISTORY_SYNCH_KEY = "historySynch";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array comes from an interrupted request, so nothing is done and no row
        // is retried.
        if (grantResults.length > 0) {
            boolean permission = isAllowed(grantResults);
            // Request code 1002 resumes the contact import and 1000 resumes the history sync; any
            // other code is ignored.
            switch (requestCode) {
                case 1002:
                    onContactsPermisionResult(permission);
                    break;
                case 1000:
                    onPhoneRequestPermissionsResult(permission);
                    break;
            }
        }
    }

    /**
     * A grant while the switch is on starts the sync (the change listener does not fire);
     * otherwise the answer is reapplied as a user change.
     */
    private void onPhoneRequestPermissionsResult(boolean result) {
        if (result && historySynchSwitch.isChecked()) {
            synchHistory();
        } else {
            // With a grant and the switch off, this checks it as a user change, so
            // OnSynchHistoryChangeListener starts the sync because the permission is now held.
            setUserChangeChecked(historySynchSwitch, result);
        }
    }

    private void onContactsPermisionResult(boolean result) {
        // A denial leaves the import undone and shows nothing.
        if (result) {
            synchContactList();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This instance serves setHistorySynch and the SynchHistoryLoader created later.
        callDatabase = new CallDatabase(this);
        contacsManager = new PhonelixContactsManager(this);
        // Views must be bound before setView attaches listeners to them.
        getView();
        setView();
    }

    private void getView() {
        historySynchSwitch = (SwitchCompat) findViewById(R.id.historySynchSwitch);
        sendSMSSwitch = (SwitchCompat) findViewById(R.id.switchAutoStatusChange);
        deleteHistoryLayout = (RelativeLayout) findViewById(R.id.deleteHistoryLayout);
        txtDeleteHistory = (TextView) findViewById(R.id.txtDeleteHistory);
        txtDeleteHistorySubtitle = (TextView) findViewById(R.id.txtDeleteHistorySubtitle);
    }

    @Override
    public void setView() {
        super.setView();
        // This id is read from com.phonelix.android.R rather than the app's own R class.
        findViewById(com.phonelix.android.R.id.notificationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNotificationActivity();
            }
        });
        findViewById(R.id.callsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCallSettingActivty();
            }
        });
        findViewById(R.id.chatLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChatSettingActivity();
            }
        });
        findViewById(R.id.contactSynchLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchContactList();
            }
        });
        findViewById(R.id.historySynchlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch as a user change so the listener may start a sync; it does
                // nothing while the switch is disabled.
                setUserChangeChecked(historySynchSwitch, !historySynchSwitch.isChecked());
            }
        });
        findViewById(R.id.positionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPositionSettingActivty();
            }
        });
        deleteHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHistory();
            }
        });
    }

    /**
     * Asks for confirmation first. Yes clears the history through a fresh CallDatabase and reports
     * RESULT_OK with "databseDeleted" true to the caller, while this screen stays open.
     */
    private void deleteHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
        builder.setTitle(R.string.waring);
        builder.setMessage(R.string.do_you_want_delete_history);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new CallDatabase(SettingActivity.this).delete();
                Intent intent = new Intent();
                intent.putExtra("databseDeleted", true);
                setResult(RESULT_OK, intent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Passes the row's icon view and a name string with the intent to the inherited startActivity
     * overload; the three launch methods below follow the same pattern.
     */
    private void startNotificationActivity() {
        startActivity(new Intent(this, NotificationSettingActivty.class), findViewById(R.id
                .imgNotificationIcon), getString(R.string.notificationAnimIcon));
    }

    private void startCallSettingActivty() {
        startActivity(new Intent(this, CallsSettingsActivty.class), findViewById(R.id
                .imgCallSetting), getString(R.string.callsSettingAnimIcon));
    }

    private void startChatSettingActivity() {
        startActivity(new Intent(this, ChatSettingActivity.class), findViewById(R.id
                .imgChatSetting), getString(R.string.chatSettingAnimIcon));
    }

    private void startPositionSettingActivty() {
        startActivity(new Intent(this, PositionSettingActivity.class), findViewById(R.id
                .imgPositionSetting), getString(R.string.positionSettingAnimIcon));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status callbacks are received only while the screen is in front; onPause unregisters it.
        AppStatus.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatus.removeListener(this);
    }

    @Override
    public void setValues() {
        setHistorySynch();
    }

    private void setHistorySynch() {
        // The delete row is usable only while sync is off, so synced history cannot be deleted
        // from here.
        boolean sychch = callDatabase.isSycnch();
        setEnableDeleteLayout(!sychch);
        historySynchSwitch.setChecked(sychch);
        historySynchSwitch.setOnCheckedChangeListener(new OnSynchHistoryChangeListener());
        // The shared onTouch selects the switch on finger down, which marks the check change that
        // follows as user-made.
        historySynchSwitch.setOnTouchListener(this);
    }

    private void setEnableDeleteLayout(boolean enable) {
        setEnebleItems(txtDeleteHistory, txtDeleteHistorySubtitle, enable);
        deleteHistoryLayout.setClickable(enable);
    }

    private void synchHistory() {
        synchHistoryLoader = new SynchHistoryLoader();
        // THREAD_POOL_EXECUTOR keeps the task from queuing behind other AsyncTasks on the default
        // serial executor.
        synchHistoryLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStatusChange(OnlineStatus onlineStatus, String errorMsg) {
        // setValues touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValues();
            }
        });
    }

    class SynchHistoryLoader extends AsyncTask<Void, Integer, Void> {
        /**
         * The query runs when the task object is built, on the calling thread, not in
         * doInBackground; doInBackground closes the cursor in its finally block.
         */
        Cursor cursor = callDatabase.getUnSynchData();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setCancelableProgresDialog(getString(R.string.is_synchrozing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum is set only for a non-empty cursor; otherwise the dialog keeps its
            // default maximum.
            if (cursor != null && cursor.getCount() != 0) {
                progressDialog.setMax(cursor.getCount());
            }
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            android.os.Process.setThreadPriority(android.os.Process
                    .THREAD_PRIORITY_FOREGROUND);
            try {
                // With nothing to copy it returns at once; the finally block still closes the
                // cursor and onPostExecute dismisses the dialog.
                if (cursor == null || cursor.getCount() == 0) {
                    return null;
                }
                // Copies each unsynchronized record into the main database and marks it as synchronized
                while (cursor.moveToNext() && !isCancelled()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // The first character of each stored number and name is dropped, so a stored
                    // "abc" becomes "bc".
                    String number = cursor.getString(cursor.getColumnIndex("number")).substring(1);
                    String name = cursor.getString(cursor.getColumnIndex("name")).substring(1);
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // The date is stored as text and parsed to epoch-style long; a non-numeric
                    // value throws NumberFormatException.
                    long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
                    int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    // Any positive is_read value counts as read.
                    boolean isRead = cursor.getInt(cursor.getColumnIndex("is_read")) > 0;
                    CallRecord record = new CallRecord();
                    record.setDuration(duration);
                    record.setNumber(number);
                    record.setName(name);
                    record.setType(type);
                    record.setTime(time);
                    record.setIsRead(isRead);
                    callDatabase.putDataInToMainDatabaze(record);
                    callDatabase.updata(id, isRead, true);
                    // The cursor position is zero-based, so after the third row, position 2, the
                    // progress shows 3.
                    publishProgress(cursor.getPosition() + 1);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the latest published count is applied.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After cancel() AsyncTask calls onCancelled instead of this, so the cancel button
            // dismisses the dialog itself.
            progressDialog.dismiss();
        }
    }

    private void setCancelableProgresDialog(String message) {
        super.setProgresDialog(message);
        progressDialog.setCancelable(true);
        // The cancel button interrupts the loader, dismisses the dialog and unchecks the switch as
        // a user change.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loop tests isCancelled before each row, so at most the current row is still
                // copied.
                synchHistoryLoader.cancel(true);
                progressDialog.dismiss();
                // Selecting first routes the uncheck through the listener's user branch; with
                // permission held it only saves false and re-enables the delete row.
                historySynchSwitch.setSelected(true);
                historySynchSwitch.setChecked(false);
            }
        });
    }

    private void synchContactList() {
        // With permission held the import starts now; otherwise the request's answer reaches
        // onContactsPermisionResult, which calls this again. The import's result is ignored.
        if (PhonelixPermision.checkContactListPermision(this)) {
            ContactImport imp = new ContactImport(this, new ContactImport.ContactImportListener() {
                @Override
                public void onEnd(boolean result) {

                }
            });
            imp.start();
        } else {
            PhonelixPermision.requsetContactPermision(this);
        }
    }

    /**
     * Every check change, user-made or set by code, updates the delete row and the saved
     * preference before the user-only branch runs.
     */
    class OnSynchHistoryChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            setEnableDeleteLayout(!isChecked);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(HISTORY_SYNCH_KEY, isChecked);
            editor.apply();
            // Only changes made by the user (marked as selected) start synchronization
            if (compoundButton.isSelected()) {
                compoundButton.setSelected(false);
                // Turning sync on with permission starts it, turning it on without permission asks
                // for it, turning it off with permission does nothing more, and turning it off
                // without permission also asks for it.
                if (isChecked && PhonelixPermision.checkPhonePermision(SettingActivity.this)) {
                    synchHistory();
                } else if (!PhonelixPermision.checkPhonePermision(SettingActivity.this)) {
                    PhonelixPermision.requsetPhonePermision(SettingActivity.this);
                }
            }
        }
    }
}
