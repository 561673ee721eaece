/*
 * Shows and edits the call settings of the current SIP account. Transport, echo cancellation, port
 * and mic gain come from shared preferences, while security, caller-number display and recording
 * are fetched from the web service on background tasks and then applied to the views. Those remote
 * values are cached in static fields, so a reopened screen can show the last known state while a
 * refresh runs. User toggles are told apart from programmatic setChecked calls by the view's
 * selected flag, which onTouch sets; each switch listener acts only while that flag is set and
 * clears it at once. AppStatus online-state changes rerun setValues on the UI thread while the
 * screen is between onResume and onPause.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.profile.setting.codec.CodecsSettingActivity;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixRecordInformation;
import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.recording.DiskSpace;
import cz.branelix.phonelix.recording.RecordStorageInfo;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.ArrayList;

import org.linphone.core.LinphoneCoreException;

/**
 * Registers itself as the touch listener of three switches and as a BackgroundComunicator, so
 * AppStatus can push online-state changes to it while resumed.
 */
public class CallsSettingsActivty extends SettingActivitySuperClass implements View.OnTouchListener, BackgroundComunicator {
    private static final String TAG = "CallsSettingsActivty";
    public static final String PORT_SWITCHED_KEY = "portSwitched";
    public static final String ECHO_CANCELATION_KEY = "isEchoCanceled";
    public static final String MIC_GAIN_ON_KEY = "micGainOn";
    /**
     * Static caches of the last values read from the web service. They outlive this activity
     * instance, which lets each refresh task's onPreExecute show the previous values at once
     * instead of a loading text.
     */
    public static SecurityProtocol selectedSecurityProtocol;
    public static ArrayList<String> clipNumbers;
    public static String currentClipNumber;
    public static PhonelixRecordInformation phonelixRecordInformation;
    /**
     * Boxed so that null means the state has not been loaded yet; setShowNumberEnable reads it
     * only on its enabled path.
     */
    public static Boolean isClirActive;
    private TextView txtShowNumber, txtShowNumberSubtitle, txtShowNumberError, recordInformation, txtRecordText,
            txtRecordSubtitle, txtChangePort, txtChangePortSubtitle, txtSecuritySubTitle, txtTransportProtocolSubTitle, textViewDeviceNotEchoCancelation;
    private SwitchCompat switchPortSwitch, switchMicGain, switchEchoCancetion, recordSwitch, showNumberSwitch;
    private ProgressBar recordStorageProgressBar;
    private SeekBar micGainSeekBar;
    /**
     * Set after the first caller-number refresh finishes, so later refreshes with no cached clip
     * number keep the previous error text instead of showing loading again.
     */
    private boolean recordingLoaded;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are looked up before setView, because the click listeners and value setters below
        // use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_call);
        getView();
        setView();
    }

    private void getView() {
        textViewDeviceNotEchoCancelation = (TextView) findViewById(R.id.textViewDeviceNotEchoCancelation);
        showNumberSwitch = (SwitchCompat) findViewById(R.id.switchShowNumber);
        switchEchoCancetion = (SwitchCompat) findViewById(R.id.switchEchoCancetion);
        switchMicGain = (SwitchCompat) findViewById(R.id.switchMicGainOff);
        micGainSeekBar = (SeekBar) findViewById(R.id.seekBarMicGain);
        recordSwitch = (SwitchCompat) findViewById(R.id.recordSwitch);
        switchPortSwitch = (SwitchCompat) findViewById(R.id.switchPort);
        txtTransportProtocolSubTitle = (TextView) findViewById(R.id.txtTransportProtocolSubTitle);
        txtSecuritySubTitle = (TextView) findViewById(R.id.txtSecuritySubTitle);
        recordStorageProgressBar = (ProgressBar) findViewById(R.id.recordStorage);
        txtShowNumber = (TextView) findViewById(R.id.txtShowNumber);
        txtShowNumberSubtitle = (TextView) findViewById(R.id.txtShowNumberSubtitle);
        txtShowNumberError = (TextView) findViewById(R.id.txtShowNumberError);
        recordInformation = (TextView) findViewById(R.id.txtRecordInformation);
        txtRecordText = (TextView) findViewById(R.id.txtRecordText);
        txtRecordSubtitle = (TextView) findViewById(R.id.txtRecordTextSubtitle);
        txtChangePort = (TextView) findViewById(R.id.txtChangePort);
        txtChangePortSubtitle = (TextView) findViewById(R.id.txtChangePortSubtitle);
    }

    @Override
    public void setView() {
        // The echo warning is computed once here, not in setValues, so an online-status change
        // does not update it.
        super.setView();
        checkEchoCancelationInDeviceText();

        findViewById(R.id.securityLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSecurityActivity();
            }
        });

        findViewById(R.id.transportProtocolLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProtocolTransportActivity();
            }
        });

        findViewById(R.id.codecsSettingLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCodecsSettingActivty();
            }
        });

        // Tapping the whole row flips the switch through setUserChangeChecked, so the row and the
        // switch behave the same.
        findViewById(R.id.echoCancetionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserChangeChecked(switchEchoCancetion, !switchEchoCancetion.isChecked());
            }
        });

        findViewById(R.id.micGainLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The caller-number, recording and port rows react only when online; when offline a tap on
        // the row does nothing and shows no message.
        findViewById(R.id.shownumberLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    setUserChangeChecked(showNumberSwitch, !showNumberSwitch.isChecked());
                }
            }
        });

        findViewById(R.id.recordCallsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    setUserChangeChecked(recordSwitch, !recordSwitch.isChecked());
                }
            }
        });

        findViewById(R.id.switchPortLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    setUserChangeChecked(switchPortSwitch, !switchPortSwitch.isChecked());
                }

            }
        });


    }



    /**
     * The note is visible when the Linphone manager reports that echo cancellation should be used.
     * A NullPointerException, for example while the manager or its core is not ready, hides the
     * note instead of crashing.
     */
    private void checkEchoCancelationInDeviceText() {
        boolean isEcho;
        try {
            isEcho = PhonelixLinphoneManager.getInstance().shouldUserEchoCancellation();
            textViewDeviceNotEchoCancelation.setVisibility(isEcho ? View.VISIBLE : View.GONE);
        } catch (NullPointerException e) {
            textViewDeviceNotEchoCancelation.setVisibility(View.GONE);
        }
    }

    /**
     * The three start helpers pass an icon view and a transition name to the superclass
     * startActivity overload for an animated screen change.
     */
    private void startSecurityActivity() {
        startActivity(new Intent(this, CallSecurityActivty.class), findViewById(R.id.imgCallSetting), getString(R.string.securityAnimIcon));
    }

    private void startProtocolTransportActivity() {
        startActivity(new Intent(this, CallTransportProtocolSetting.class), findViewById(R.id.imgTransportProtocol), getString(R.string.transportProtocolAnimIcon));
    }

    private void startCodecsSettingActivty() {
        startActivity(new Intent(this, CodecsSettingActivity.class), findViewById(R.id.imgCodec), getString(R.string.codecsAnimIcon));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with removal in onPause, so onStatusChange never runs while the
        // activity is paused.
        AppStatus.addListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatus.removeListener(this);
    }

    @Override
    protected void setValues() {
        setTxtSecuritySubTitle();
        setTransportProtocol();
        setPortSwitch();
        setEchoCancelation();
        setMicGainValues();
        setShowNumber();
        setRecordData();

    }

    private void setTxtSecuritySubTitle() {
        // When offline, no request is made and the cached protocol is not shown, only the
        // unavailable text.
        if (isOnline()) {
            new EncryptionRefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            txtSecuritySubTitle.setText(R.string.unavailable_at_the_moment);
        }
    }

    private void setTransportProtocol() {
        // The stored protocol name is shown as it is; with nothing stored, the TLS label from
        // resources is the default.
        String transportProtocol = preferences.getString("transportProtocolKey", getString(R.string.tls));
        txtTransportProtocolSubTitle.setText(transportProtocol);
    }


    private void setShowNumber() {
        // The listener is detached while the state is set, so setting the stored value cannot
        // count as a user change. Listeners are reattached afterwards because setValues can run
        // several times.
        showNumberSwitch.setOnCheckedChangeListener(null);
        if (isOnline()) {
            refreshShowNumber();
        } else {
            setShowNumberEnable(false);
        }
        showNumberSwitch.setOnCheckedChangeListener(new OnShowNumberChangeListeners());
        showNumberSwitch.setOnTouchListener(this);
    }

    private void setEchoCancelation() {
        switchEchoCancetion.setOnCheckedChangeListener(null);
        // Echo cancellation defaults to on when nothing has been saved yet.
        switchEchoCancetion.setChecked(preferences.getBoolean(ECHO_CANCELATION_KEY, true));
        switchEchoCancetion.setOnCheckedChangeListener(new OnEchoCancetionChangeListener());
    }

    private void setMicGainValues() {
        switchMicGain.setOnCheckedChangeListener(null);
        // With no saved switch state, the default is on when the last gain returned by
        // PhonelixLinphoneManager differs from -2. The seek bar can be dragged only while the
        // switch is on.
        boolean value = preferences.getBoolean(MIC_GAIN_ON_KEY, PhonelixLinphoneManager.getLastGainInDb(this) != -2);
        switchMicGain.setChecked(value);
        micGainSeekBar.setEnabled(value);
        setSeekBarValues();
        switchMicGain.setOnCheckedChangeListener(new OnMicGainChangeListener());
    }

    private void saveMicGainSwitchState(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MIC_GAIN_ON_KEY, value);
        editor.apply();
    }

    private void setSeekBarValues() {
        // Progress is the middle of the bar plus the saved gain, rounded. For example, with
        // maxGainInDb 20 and a saved gain of 3, the progress is 10 + 3 = 13; maxProgress / 2 is
        // integer division, so a max of 21 also gives a middle of 10. getProgersToSave undoes this
        // mapping. The setProgress call is posted to the view's queue, so it runs after setMax on
        // a later pass.
        micGainSeekBar.setOnSeekBarChangeListener(null);
        int maxProgress = getResources().getInteger(R.integer.maxGainInDb);
        final int progress = Math.round(maxProgress / 2 + PhonelixLinphoneManager.getLastGainInDb(this));
        micGainSeekBar.setMax(maxProgress);
        micGainSeekBar.post(new Runnable() {
            @Override
            public void run() {
                micGainSeekBar.setProgress(progress);
            }

        });
        micGainSeekBar.setOnSeekBarChangeListener(new OnMicGainSeekListener());
    }

    private void refreshShowNumber() {
        new PublicNumberStatusRefresh().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With enable true, the two checks run in order and both can fail. The later one overwrites
     * the text, so with no numbers and caller-number display inactive the user sees "inactive".
     * With enable false, only the unavailable text is shown.
     */
    private void setShowNumberEnable(boolean enable) {
        txtShowNumberError.setVisibility(View.GONE);
        if (enable) {
            if (!hasPublicNumbers()) {
                txtShowNumberError.setVisibility(View.VISIBLE);
                txtShowNumberError.setText(R.string.no_clip_numbers);
                enable = false;
            }
            if (!isClirActive) {
                txtShowNumberError.setVisibility(View.VISIBLE);
                txtShowNumberError.setText(R.string.inactive);
                enable = false;
            }
        } else {
            txtShowNumberError.setVisibility(View.VISIBLE);
            txtShowNumberError.setText(R.string.unavailable_at_the_moment);
        }
        // setEnebleItems from the superclass receives the final flag, so failing either check
        // disables the title, subtitle and switch together.
        setEnebleItems(txtShowNumber, txtShowNumberSubtitle, showNumberSwitch, enable);
    }

    private void setRecordData() {
        // The listener stays off while setRecordData and the offline branch call setChecked. The
        // refresh task started here finishes later, after the listener is reattached; its
        // setChecked calls do not reach the server because the selected flag is not set.
        recordSwitch.setOnCheckedChangeListener(null);
        // Resets the views to the state a newly created information object produces before the
        // server answer arrives.
        setRecordData(new PhonelixRecordInformation());
        if (isOnline()) {
            // This refresh uses execute(), the default serial executor, while the other tasks here
            // use the thread pool.
            new RecordInformationRefresh().execute();
        } else {
            recordSwitch.setChecked(false);
        }
        recordSwitch.setOnCheckedChangeListener(new OnRecordChangeListener());
        recordSwitch.setOnTouchListener(this);
    }


    /**
     * Recording counts as available only when isRecordingEnable is Boolean.TRUE. A null object or
     * a null active flag gives "unavailable at the moment". An object that is present, with a
     * non-null active flag but not enabled, gives "recording is unavailable". For example, enable
     * false and active false shows the second text with the switch off and disabled.
     */
    private void setRecordData(PhonelixRecordInformation phonelixRecordInformation) {
        recordStorageProgressBar.setVisibility(View.INVISIBLE);
        recordInformation.setVisibility(View.INVISIBLE);
        if (phonelixRecordInformation == null || phonelixRecordInformation.isRecordingEnable() == null || !phonelixRecordInformation.isRecordingEnable()) {
            String string = phonelixRecordInformation == null || phonelixRecordInformation.isRecordingActive() == null ? getString(R.string.unavailable_at_the_moment) : getString(R.string.recording_is_unavailable);
            recordInformation.setText(string);
            recordInformation.setVisibility(View.VISIBLE);
            recordSwitch.setChecked(false);
            setRecordItemsEnable(false);
        } else {
            setRecordItemsEnable(true);
            // Boolean.TRUE.equals treats a null active flag as off without unboxing it.
            if (Boolean.TRUE.equals(phonelixRecordInformation.isRecordingActive())) {
                recordSwitch.setChecked(true);
            } else {
                recordSwitch.setChecked(false);
            }
            setRecordStorageProgressBar(phonelixRecordInformation.getRecordStorageInfo());
        }
    }


    private void setRecordItemsEnable(boolean enable) {
        setEnebleItems(txtRecordText, txtRecordSubtitle, recordSwitch, enable);
    }

    /**
     * With no storage info, only the text changes; the bar stays hidden from the reset at the top
     * of setRecordData.
     */
    private void setRecordStorageProgressBar(RecordStorageInfo recordStorageInfo) {
        if (recordStorageInfo == null) {
            recordInformation.setText(getString(R.string.data_are_unavailable));
        } else {
            recordStorageProgressBar.setVisibility(View.VISIBLE);
            DiskSpace totalSpace = recordStorageInfo.getTotalSpace();
            DiskSpace usedSpace = recordStorageInfo.getUsedSpace();
            // Sizes are cast to int for the bar, so the bar shows used against total. For example,
            // used 250 of total 1000 fills it to a quarter, while the text uses the formatted
            // sizes.
            recordStorageProgressBar.setMax((int) totalSpace.getSize());
            recordStorageProgressBar.setProgress((int) usedSpace.getSize());
            recordInformation.setText(getString(R.string.used_for_records) + usedSpace.getFormattedSize()
                    + " " + getString(R.string.of) + " " + totalSpace.getFormattedSize());
            recordInformation.setVisibility(View.VISIBLE);
        }
    }

    private void setPortSwitch() {
        // The port switch is disabled offline but still shows the stored value, which defaults to
        // on.
        setPortSwitchEnable(isOnline());
        switchPortSwitch.setChecked(preferences.getBoolean(PORT_SWITCHED_KEY, true));
        // This listener is not detached first, so setChecked here can call it. It does nothing
        // then, because the selected flag is not set.
        switchPortSwitch.setOnCheckedChangeListener(new OnPortSwitchListener());
        switchPortSwitch.setOnTouchListener(this);
    }

    private void setPortSwitchEnable(boolean enable) {
        setEnebleItems(txtChangePort, txtChangePortSubtitle, switchPortSwitch, enable);
    }

    @Override
    public void onStatusChange(OnlineStatus status, String info) {
        // setValues touches views, so it is moved to the UI thread whatever thread AppStatus
        // reports on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValues();
            }
        });
    }

    /**
     * Reads the account's SIP security setting from the web service, applies it to the Linphone
     * manager and shows its display name in the subtitle.
     */
    private class EncryptionRefreshTask extends WpServicesTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A protocol cached by an earlier run is shown at once; loading is shown only when
            // none was fetched yet.
            if (selectedSecurityProtocol != null) {
                txtSecuritySubTitle.setText(getSecurityString());
            } else {
                txtSecuritySubTitle.setText(R.string.loading);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasData = true;
            initWpService(CallsSettingsActivty.this);
            try {
                // The protocol is stored in the static field before it is applied. If setSecurity
                // then throws, the field keeps the new value while the subtitle shows the
                // unavailable text.
                selectedSecurityProtocol = wpServices.getSipSecurity(getCurrentSipNumber());
                setSecurity();
            } catch (Exception e) {
                hasData = false;
            }
            return hasData;
        }

        @Override
        protected void onPostExecute(Boolean hasData) {
            super.onPostExecute(hasData);
            if (hasData) {
                txtSecuritySubTitle.setText(getSecurityString());
            } else {
                txtSecuritySubTitle.setText(R.string.unavailable_at_the_moment);
            }
        }

        private void setSecurity() {
            // Checks online again on the worker thread, because the state can change during the
            // request; offline, the protocol is only cached, not applied.
            if (isOnline()) {
                PhonelixLinphoneManager.getInstance().setEncryption(selectedSecurityProtocol);
            }
        }

        private String getSecurityString() {
            return getSecurityString(selectedSecurityProtocol);
        }

        private String getSecurityString(SecurityProtocol security) {
            return PhonelixSecurityProtocol.getSecurityName(CallsSettingsActivty.this, security);
        }

    }

    /**
     * A null list is caught and logged and counts the same as an empty one: false.
     */
    private boolean hasPublicNumbers() {
        boolean hasResult = false;
        try {
            if (clipNumbers.size() > 0) {
                hasResult = true;
            }

        } catch (NullPointerException e) {
            Log.e(TAG, "hasPublicNumbers error", e);
        }
        return hasResult;
    }


    /**
     * Both guard helpers report the failure through sendErrorMsg with the button and its new state
     * before returning false, so callers only need the result.
     */
    private boolean hasPublicNumbers(CompoundButton buttonView, boolean isChecked) {
        boolean result;
        if (!hasPublicNumbers()) {
            sendErrorMsg(getString(R.string.no_clip_numbers), buttonView, isChecked);
            result = false;
        } else {
            result = true;
        }
        return result;
    }


    private boolean isOnline(CompoundButton buttonView, boolean isChecked) {
        boolean result;
        if (!isOnline()) {
            sendErrorMsg(getString(R.string.have_to_be_connected_to_change_this), buttonView, isChecked);
            result = false;
        } else {
            result = true;
        }
        return result;
    }


    private class OnPortSwitchListener implements SwitchCompat.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Acts only on a user change. Clearing the selected flag first means a setChecked
            // caused by an error path later does not repeat the request.
            if (buttonView.isSelected()) {
                buttonView.setSelected(false);
                if (isOnline(buttonView, isChecked)) {
                    // onPreExecute runs at once on the calling UI thread, so the progress dialog
                    // is shown before any work starts; doInBackground runs on the thread pool.
                    new WpServicesTask<Void, Void, String>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            setProgresDialog(getString(R.string.changing_port));
                            progressDialog.show();
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            initWpService(CallsSettingsActivty.this);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(PORT_SWITCHED_KEY, isChecked);
                            String errorMsg = null;

                            // commit is synchronous and reports failure, so the domain is switched
                            // only after the new value is stored. If switchDomain throws, the
                            // stored value is restored and the error message is sent.
                            if (!editor.commit()) {
                                errorMsg = getString(R.string.unknown_error);
                            } else {
                                PhonelixLinphoneManager linphoneManager = PhonelixLinphoneManager.getInstance();
                                try {
                                    linphoneManager.switchDomain();
                                } catch (LinphoneCoreException e) {
                                    Log.e(TAG, "onCheckedChanged error", e);
                                    // The rollback uses commit again but ignores its result; the
                                    // error message is returned whether or not that write
                                    // succeeded.
                                    editor.putBoolean(PORT_SWITCHED_KEY, !isChecked).commit();
                                    errorMsg = getString(R.string.unknown_error);
                                }

                            }
                            return errorMsg;
                        }

                        @Override
                        protected void onPostExecute(String msgError) {
                            super.onPostExecute(msgError);
                            progressDialog.dismiss();
                            // A null message means success; on failure the button and the state
                            // the user asked for are passed to sendErrorMsg.
                            if (msgError != null) {
                                sendErrorMsg(msgError, buttonView, isChecked);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    class OnRecordChangeListener implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isSelected()) {
                buttonView.setSelected(false);
                if (isOnline(buttonView, isChecked)) {
                    // The task keeps its own isChecked field, taken from params[0] in
                    // doInBackground, and onPostExecute reads it to decide how to revert.
                    new WpServicesTask<Boolean, Void, Boolean>() {
                        String error;
                        boolean isChecked;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            setProgresDialog(getString(R.string.setting_recording));
                            progressDialog.show();
                        }

                        @Override
                        protected Boolean doInBackground(Boolean... params) {
                            boolean result = true;
                            initWpService(CallsSettingsActivty.this);
                            // The inner field shadows the listener's isChecked parameter; the
                            // value passed to executeOnExecutor is the one used.
                            isChecked = params[0];
                            if (isChecked) {
                                try {
                                    wpServices.activateRecording(getCurrentSipNumber());
                                } catch (Exception e) {
                                    error = e.getMessage();
                                    result = false;
                                }
                            } else {
                                try {
                                    wpServices.deactivateRecording(getCurrentSipNumber());
                                } catch (Exception e) {
                                    error = e.getMessage();
                                    result = false;
                                }
                            }

                            // The shared static record information is updated only after the
                            // service call succeeds. The background thread writes it directly, so
                            // it must already exist from an earlier RecordInformationRefresh.
                            if (result) {
                                phonelixRecordInformation.setRecordingActive(isChecked);
                            }

                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            // On failure, the exception message is shown and the switch is set
                            // back. The selected flag was cleared when the change began, so the
                            // revert does not start another request unless a new touch set it
                            // again.
                            if (!result) {
                                boolean revertSwitch = !isChecked;
                                Toast.makeText(CallsSettingsActivty.this, error, Toast.LENGTH_LONG).show();
                                recordSwitch.setChecked(revertSwitch);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isChecked);

                    // Runs after executeOnExecutor has already called onPreExecute, so
                    // progressDialog exists and is showing. The platform title divider is found by
                    // name and painted black; any failure, such as a missing id, is ignored.
                    try {
                        int dividerId = progressDialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
                        View divider = progressDialog.getWindow().getDecorView().findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.BLACK);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private class OnShowNumberChangeListeners implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (buttonView.isSelected()) {
                buttonView.setSelected(false);
                // Both guards must pass: the online check runs first, and the number check runs
                // only when online, each showing its own error.
                if (isOnline(buttonView, isChecked) && hasPublicNumbers(buttonView, isChecked)) {
                    new WpServicesTask<Void, Void, Boolean>() {
                        String error;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            setProgresDialog(getString(R.string.setting_new_number));
                            progressDialog.show();
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            boolean result = true;
                            initWpService(CallsSettingsActivty.this);
                            String clipnumber;
                            // Switch on maps to an empty clip number; switch off sends the stored
                            // public number. setShowNumberRefreshed reads the same mapping back.
                            if (isChecked) {
                                clipnumber = "";
                            } else {
                                clipnumber = getLastPublicNumber();
                            }
                            try {
                                wpServices.setClipNumber(getCurrentSipNumber(), clipnumber);
                                // The cache is updated only when the service accepted the change,
                                // so it matches what the next refresh expects.
                                currentClipNumber = clipnumber;
                            } catch (Exception e) {
                                error = e.getMessage();
                                result = false;
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            if (!result) {
                                boolean revertSwitch = !isChecked;
                                Toast.makeText(CallsSettingsActivty.this, error, Toast.LENGTH_LONG).show();
                                showNumberSwitch.setChecked(revertSwitch);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    try {
                        int dividerId = progressDialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
                        View divider = progressDialog.getWindow().getDecorView().findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Uses the index saved under "positionINpublicphoneList", defaulting to 0. An index
         * outside the list falls back to the first entry. For example, with three numbers and a
         * saved position of 5, get(5) throws and get(0) is returned. The caller runs this only
         * after hasPublicNumbers found a non-empty list.
         */
        private String getLastPublicNumber() {
            int position = preferences.getInt("positionINpublicphoneList", 0);
            String clipNumber;
            try {
                clipNumber = clipNumbers.get(position);
            } catch (Exception e) {
                clipNumber = clipNumbers.get(0);
            }

            return clipNumber;
        }
    }

    private class RecordInformationRefresh extends WpServicesTask<Void, Void, PhonelixRecordInformation> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a cached value the row is disabled and shows loading; otherwise the cached
            // information is applied at once.
            if (phonelixRecordInformation == null) {
                setRecordItemsEnable(false);
                recordInformation.setVisibility(View.VISIBLE);
                recordInformation.setText(R.string.loading);
            } else {
                setRecordData(phonelixRecordInformation);
            }

        }

        @Override
        protected PhonelixRecordInformation doInBackground(Void... params) {
            initWpService(CallsSettingsActivty.this);
            // Errors are not caught here; a null result is handled by setRecordData, which shows
            // the unavailable text.
            return wpServices.getRecordingData(getCurrentSipNumber());
        }

        @Override
        protected void onPostExecute(PhonelixRecordInformation phonelixRecordInformation) {
            super.onPostExecute(phonelixRecordInformation);
            // The result replaces the static cache even when null, so the next screen starts from
            // the latest answer.
            CallsSettingsActivty.phonelixRecordInformation = phonelixRecordInformation;
            setRecordData(phonelixRecordInformation);
        }
    }

    private class PublicNumberStatusRefresh extends WpServicesTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no cached clip number the row is disabled; the loading text replaces the
            // unavailable text only until the first refresh in this activity has finished.
            if (currentClipNumber == null) {
                setShowNumberEnable(false);
                if (!recordingLoaded) {
                    txtShowNumberError.setText(R.string.loading);
                }
            } else {
                setShowNumberEnable(true);
                setShowNumberRefreshed();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasResult = true;
            initWpService(CallsSettingsActivty.this);
            try {
                // The three values are fetched in order and written straight to the statics. A
                // failure part way keeps the values already written and sets the rest of the
                // result to false.
                isClirActive = wpServices.isClirActive(getCurrentSipNumber());
                currentClipNumber = wpServices.getClipNumber(getCurrentSipNumber());
                clipNumbers = (ArrayList<String>) wpServices.getClipNumbers();
            } catch (Exception e) {
                hasResult = false;
            }
            return hasResult;
        }

        @Override
        protected void onPostExecute(Boolean hasResult) {
            super.onPostExecute(hasResult);
            recordingLoaded = true;
            // Success enables the row and rechecks its numbers and CLIR state; failure shows the
            // unavailable text. recordingLoaded is set either way.
            setShowNumberEnable(hasResult);
            if (currentClipNumber != null) {
                setShowNumberRefreshed();
            }

        }

        private void setShowNumberRefreshed() {
            // An empty clip number shows the switch on; any other number shows it off.
            if (currentClipNumber.equals("")) {
                showNumberSwitch.setChecked(true);

            } else {
                showNumberSwitch.setChecked(false);
            }
        }
    }

    private class OnEchoCancetionChangeListener implements SwitchCompat.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The preference is written first, so setEcho can read the new value.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(ECHO_CANCELATION_KEY, isChecked);
            editor.apply();
            try {
                PhonelixLinphoneManager.getInstance().setEcho();
            } catch (NullPointerException ex) {
                // This means probably that the linphone core is not instantiate
            }
        }
    }

    private class OnMicGainChangeListener implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch either way saves its state, asks the manager to set the default
            // gain, and moves the bar to two steps below the middle. For example, with max 20 the
            // bar goes to 8, which getProgersToSave would map to -2.
            saveMicGainSwitchState(isChecked);
            PhonelixLinphoneManager.setDefaultMicGain(CallsSettingsActivty.this);
            micGainSeekBar.setEnabled(isChecked);
            micGainSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    micGainSeekBar.setProgress(micGainSeekBar.getMax() / 2 - 2);
                }
            });
        }
    }

    private class OnMicGainSeekListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Gain is saved only when the drag ends, not on each progress step, so one drag writes
            // once.
            PhonelixLinphoneManager.saveLastGain(CallsSettingsActivty.this, getProgersToSave(seekBar));
        }

        private int getProgersToSave(SeekBar seekBar) {
            // Maps the bar back to a signed offset from the middle. With max 20, progress 13 saves
            // 3 and progress 4 saves -6.
            return seekBar.getProgress() - seekBar.getMax() / 2;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setSelected(true);
                break;
        }
        return false;
    }
}
