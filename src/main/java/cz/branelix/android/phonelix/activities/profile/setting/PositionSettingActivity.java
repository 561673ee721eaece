/*
 * Drives a location-reporting settings screen. Two server-side flags, whether the position may be
 * tracked and whether it is shared, are fetched on background tasks, shown in switches, and
 * written back through wpServices behind a progress dialog. Both flags are cached in static
 * fields, so a reopened screen can show the last known value at once instead of a loading message.
 * Turning sending on passes a permission check and a location-provider check; the permission and
 * activity result handlers feed back into that same path. Offline sending, the interval, the time
 * window and the description are kept in SharedPreferences, and setValues rebuilds every row,
 * again whenever AppStatus reports a status change while the screen is resumed.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.my_acount.call_stats.PhonelixTimeDialog;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixSendPositionService;
import cz.branelix.android.phonelix.custom_view.CalendarImageView;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.PhonelixTime;
import cz.branelix.android.phonelix.other.location.PhonelixLocationManager;
import cz.branelix.android.phonelix.wp.WpServicesTask;

public class PositionSettingActivity extends SettingActivitySuperClass implements  TimePickerDialog.OnTimeSetListener,
        DialogInterface.OnDismissListener, BackgroundComunicator {

    private static final String TAG = "PositionSettingActivity";

    private SwitchCompat switchSendingPosition;
    private SwitchCompat switchSharePosition;
    private SwitchCompat switchGpsAllow;
    private SwitchCompat switchOfflinesending;
    private SwitchCompat switchSendingTimeTerm;

    private Spinner interavalSpinner;
    private TextView txtTimeFrom;
    private TextView txtTimeTo;
    private TextView txtNextDay;

    private View positionAccesLayout;
    private View sharePositionLayout;

    private EditText locationDescriptionEditText;

    private TextView txtPositionSendError;
    private TextView txtSharePositionError;

    /**
     * Shared by every instance of this screen and filled by the background tasks. Null means no
     * known value yet, or the last fetch failed, and the UI then shows a loading or unavailable
     * state.
     */
    public static Boolean isAllowedLocationTracking;
    public static Boolean isShareingLocation;

    private PhonelixLocationManager phonelixLocationManager;
    private ViewGroup daysLayout;
    private ViewGroup hourLayout;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1006 is handled. A grant retries the full enable path, including the
        // provider check, while a denial turns the sending switch back off so it never shows on
        // without permission.
        if (requestCode == 1006) {
            if (PhonelixPermision.isAllowe(grantResults)) {
                onSendingChange();
            } else {
                switchSendingPosition.setChecked(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5646 is handled. On RESULT_OK the enable path is retried; any other
        // result unchecks the sending switch that the user had turned on.
        if (requestCode == 5646) {
            if (resultCode == RESULT_OK) {
                onSendingChange();
            } else {
                switchSendingPosition.setChecked(false);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_location);
        phonelixLocationManager = PhonelixLocationManager.getIntance(this);
        // getView binds every view field that later methods dereference, so it has to run before
        // setView and before any setValues pass.
        getView();
        setView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so onStatusChange only reaches this screen while
        // it is resumed.
        AppStatus.addListener(this);
        setCalendar();
    }

    private void setCalendar() {
        CalendarImageView calendarImageView = (CalendarImageView) findViewById(R.id.imgCalendar);
        calendarImageView.setImageView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatus.removeListener(this);
        // The description field has no change listener, so pausing is the only point where its
        // text is stored.
        saveDescriptionPosition();
    }

    private void getView() {
        switchSendingPosition = (SwitchCompat) findViewById(R.id.switchSendingPosition);
        switchSharePosition = (SwitchCompat) findViewById(R.id.switchSharingPosition);
        switchGpsAllow = (SwitchCompat) findViewById(R.id.switchGpsAllow);
        switchOfflinesending = (SwitchCompat) findViewById(R.id.switchOfflinesending);
        switchSendingTimeTerm = (SwitchCompat) findViewById(R.id.switchSendingTimeTerm);
        txtTimeFrom = (TextView) findViewById(R.id.txtTimeFrom);
        txtTimeTo = (TextView) findViewById(R.id.txtTimeTo);
        txtNextDay = (TextView) findViewById(R.id.txtNextDay);
        interavalSpinner = (Spinner) findViewById(R.id.interavalSpinner);
        positionAccesLayout = findViewById(R.id.positionAccesLayout);
        sharePositionLayout = findViewById(R.id.sharePositionLayout);
        locationDescriptionEditText = (EditText) findViewById(R.id.locationDescriptionEditText);
        txtPositionSendError = (TextView) findViewById(R.id.txtPositionSendError);
        txtSharePositionError = (TextView) findViewById(R.id.txtSharingPositionError);
        daysLayout = (ViewGroup) findViewById(R.id.daysLayout);
        hourLayout = (ViewGroup) findViewById(R.id.hourLayout);

    }

    @Override
    protected void setValues() {
        // The first two calls only start background tasks and return at once, while the rest read
        // SharedPreferences and fill their rows synchronously.
        setAccesPosition();
        setSharePosition();
        setIntervalSending();
        setDescriptionPosition();
        setOffSending();
        setTimeTern();
    }

    private void setAccesPosition() {
        new WpServicesTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // With a cached value the row is drawn from it right away, and onPostExecute
                // redraws it once the fresh value arrives.
                if (isAllowedLocationTracking == null) {
                    enableAccesPositionLayout(false);
                    txtPositionSendError.setVisibility(View.VISIBLE);
                    txtPositionSendError.setText(R.string.loading);
                } else {
                    setAccesPosition(isAllowedLocationTracking);
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                initWpService(PositionSettingActivity.this);
                // Stays null if the service call throws, which setAccesPosition(Boolean) then
                // shows as unavailable.
                Boolean isAllowed = null;
                try {
                    isAllowed = wpServices.isLocationTracked();
                } catch (Exception e) {
                    Log.e(TAG, "setAccesPosition error", e);
                }

                return isAllowed;
            }

            @Override
            protected void onPostExecute(Boolean allowed) {
                super.onPostExecute(allowed);
                // A failed fetch also overwrites the cache with null, so the next time this screen
                // opens it shows loading instead of a stale value.
                isAllowedLocationTracking = allowed;
                setAccesPosition(allowed);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setAccesPosition(Boolean allowed) {
        // The row is disabled and unclickable both when the server value is unknown and when
        // isOnline() reports false, even if a value is cached.
        if (allowed == null || !isOnline()) {
            enableAccesPositionLayout(false);
            txtPositionSendError.setVisibility(View.VISIBLE);
            txtPositionSendError.setText(R.string.unavailable_at_the_moment);
            positionAccesLayout.setOnClickListener(null);
        } else {
            //pokud není sledování polohy povolené, vypneme lokální odesílání
            if (!allowed) {
                PhonelixSendPositionService.setSendingPosition(this, false);
            }
            enableAccesPositionLayout(true);
            txtPositionSendError.setVisibility(View.GONE);
            setAccesPostionOnClickListener();
        }
        // setChecked fires the change listener, so it is detached first. Without that, redrawing
        // the row would call onSendingChange and upload the setting again.
        switchSendingPosition.setOnCheckedChangeListener(null);
        // The switch shows the locally stored sending flag, not the server tracking flag. Because
        // of the forced reset just above, a server-side false always shows the switch as off.
        switchSendingPosition.setChecked(PhonelixSendPositionService.getSendingLocalAcces(this));
        switchSendingPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onSendingChange(b, true);
            }
        });
    }

    private void setSharePosition() {
        new WpServicesTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Same cached-or-loading choice as for the tracking row, here using
                // isShareingLocation.
                if (isShareingLocation == null) {
                    enableSharePositionLayout(false);
                    txtSharePositionError.setVisibility(View.VISIBLE);
                    txtSharePositionError.setText(R.string.loading);
                } else {
                    setSharePosition(isShareingLocation);
                }

            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                initWpService(PositionSettingActivity.this);
                Boolean isAllowed = null;
                try {
                    isAllowed = wpServices.isLocationShared();
                } catch (Exception e) {
                    Log.e(TAG, "setAccesPosition error", e);
                }

                return isAllowed;
            }

            @Override
            protected void onPostExecute(Boolean allowed) {
                super.onPostExecute(allowed);
                isShareingLocation = allowed;
                setSharePosition(allowed);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setSharePosition(Boolean shared) {
        // Unlike the tracking row, the switch's listener is left untouched here. In the else
        // branch it is detached and reattached around setChecked, so a redraw does not upload the
        // share flag again.
        if (shared == null || !isOnline()) {
            enableSharePositionLayout(false);
            txtSharePositionError.setVisibility(View.VISIBLE);
            txtSharePositionError.setText(R.string.unavailable_at_the_moment);
            sharePositionLayout.setOnClickListener(null);
        } else {
            enableSharePositionLayout(true);
            txtSharePositionError.setVisibility(View.GONE);
            switchSharePosition.setOnCheckedChangeListener(null);
            switchSharePosition.setChecked(shared);
            sharePositionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchSharePosition.setChecked(!switchSharePosition.isChecked());
                }
            });
            switchSharePosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    onShareChange(b);
                }
            });
        }
    }


    private void setOffSending() {
        // The same detach, set, reattach pattern is used, so loading the stored value does not
        // count as a user change.
        switchOfflinesending.setOnCheckedChangeListener(null);
        switchOfflinesending.setChecked(PhonelixSendPositionService.getOfflineSending(preferences));
        switchOfflinesending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Each toggle is written straight to the preferences, with no server call.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("offlineSendingKey", checked);
                editor.apply();
            }
        });
        findViewById(R.id.offlineSendingLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchOfflinesending.setChecked(!switchOfflinesending.isChecked());
            }
        });
    }

    private void setTimeTern() {
        switchSendingTimeTerm.setOnCheckedChangeListener(null);
        switchSendingTimeTerm.setChecked(PhonelixSendPositionService.getIsTimeTermEnable(preferences));
        // The day and hour groups are enabled to match the stored flag before the listener is
        // attached, so they are correct from the first draw.
        enableDaysTerm(switchSendingTimeTerm.isChecked());

        switchSendingTimeTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isTimeTermSendingEnableKey", checked);
                editor.apply();
                enableDaysTerm(checked);
            }
        });
        findViewById(R.id.sendtingTimeTermLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchSendingTimeTerm.setChecked(!switchSendingTimeTerm.isChecked());
            }
        });
        // setTxtTime also attaches the click handlers that open the time picker, so it runs on
        // each setValues pass.
        setTxtTime();
    }

    private void enableDaysTerm(boolean enable) {
        setEnebleItems(daysLayout, enable);
        setEnebleItems(hourLayout, enable);
    }

    private void setTxtTime() {
        int startTime = PhonelixSendPositionService.getStartTime(preferences);
        int endTime = PhonelixSendPositionService.getEndTime(preferences);
        // The next-day label shows only when isNextDay reports true for the stored start and end.
        boolean isNextDay = PhonelixSendPositionService.isNextDay(startTime, endTime);
        txtNextDay.setVisibility(isNextDay ? View.VISIBLE : View.GONE);
        setTxtTime(txtTimeFrom, startTime);
        // The start handler sits on the text itself and the end handler on its surrounding layout.
        // onTimeSet tells the two apart only by whether txtTimeFrom is selected.
        setShowTimeDialogRequest(txtTimeFrom);
        setTxtTime(txtTimeTo, endTime);
        setShowTimeDialogRequest(findViewById(R.id.timeToLayout));
    }

    private void setTxtTime(TextView textView, int timeInMint) {
        // Element 0 is taken as the hour and element 1 as the minute.
        int[] hourAndMin = PhonelixSendPositionService.splitToHourAndMin(timeInMint);
        setTxtTime(textView, hourAndMin[0], hourAndMin[1]);
    }

    private void setTxtTime(TextView textView, int hour, int min) {
        textView.setText(PhonelixTime.getHourAnMin(hour, min));
    }

    private void setShowTimeDialogRequest(View layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the clicked view so onTimeSet knows which end of the window the chosen
                // time belongs to. Clicking the end layout selects that layout, not txtTimeFrom.
                view.setSelected(true);
                showTimeDialog();
            }
        });
    }

    private void showTimeDialog() {
        PhonelixTimeDialog phonelixTimeDialog = new PhonelixTimeDialog();
        phonelixTimeDialog.setListener(PositionSettingActivity.this);
        phonelixTimeDialog.show(getSupportFragmentManager(), "phonelixTimeDialog");
    }


    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        SharedPreferences.Editor editor = preferences.edit();
        int timeInMint = PhonelixSendPositionService.getTimeInMint(hour, min);
        // For example, after a click on the start time txtTimeFrom is selected and the value goes
        // to startSendingTime. After a click on the end layout it is not selected, so the value
        // goes to endSendingTime. onDismiss clears the flag for the next pick.
        if (txtTimeFrom.isSelected()) {
            editor.putInt("startSendingTime", timeInMint);
        } else {
            editor.putInt("endSendingTime", timeInMint);
        }
        editor.commit();
        // Both times are read again from preferences, so the labels and the next-day marker
        // reflect the value just stored.
        setTxtTime();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Only the two text views are cleared. The end layout, which was the view actually
        // selected for an end pick, keeps its selected state.
        unSelectAll();
    }

    private void unSelectAll() {
        txtTimeFrom.setSelected(false);
        txtTimeTo.setSelected(false);
    }

    private void setAccesPostionOnClickListener() {
        positionAccesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchSendingPosition.setChecked(!switchSendingPosition.isChecked());
            }
        });
    }

    private void enableAccesPositionLayout(boolean enable) {
        setEnebleItems((TextView) findViewById(R.id.sendingPositionTitle),
                (TextView) findViewById(R.id.sendingPositionInfo),
                switchSendingPosition, enable);
    }

    private void enableSharePositionLayout(boolean enable) {
        setEnebleItems((TextView) findViewById(R.id.sharingPositionTitle),
                (TextView) findViewById(R.id.sharingPositionInfo),
                switchSharePosition, enable);
    }

    private void onSendingChange(boolean sending, boolean requestActiveGps) {
        // Turning off skips both checks and goes straight to the upload. Turning on stops at the
        // first missing requirement: permission first, then an enabled network position. In those
        // cases the switch stays checked while the result handlers decide.
        if (sending && ! PhonelixPermision.checkLocationPermission(this)) {
            PhonelixPermision.requsetLocationPermision(this);
        } else if (sending &&  !phonelixLocationManager.checkNetworkdPositionEnable()){
            // Both callers pass true, so the provider dialog is always shown when network position
            // is off.
            if (requestActiveGps){
                phonelixLocationManager.showPositionRequestDialog(this);
            }
        } else {
            // Reached when turning off, or when turning on with both requirements met.
            onSendingChange(sending);
        }

    }

    private void onSendingChange(){
        // Entry point for the result handlers once a permission or provider request succeeds; it
        // always retries turning sending on.
        onSendingChange(true,true);
    }



    private void onSendingChange(boolean sending) {
        new WpServicesTask<Boolean, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgresDialog(getString(R.string.uploading_changes));
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Boolean... sending) {
                initWpService(PositionSettingActivity.this);
                String error = null;
                try {
                    // The server flag is fetched again rather than taken from the cache. Turning
                    // sending on while the server disallows tracking first enables it there and
                    // updates the cache to true. Turning off leaves the server flag as it is.
                    Boolean sendingPassed = sending[0];
                    isAllowedLocationTracking = wpServices.isLocationTracked();
                    if (!isAllowedLocationTracking && sendingPassed) {
                        wpServices.setPositionSendEnable(true);
                        isAllowedLocationTracking = true;
                    }
                    // The local flag is stored only after the server steps succeed, so an
                    // exception leaves it unchanged.
                    PhonelixSendPositionService.setSendingPosition(PositionSettingActivity.this, sendingPassed);
                    startSending(sendingPassed);
                } catch (Exception e) {
                    Log.e(TAG, "onSendingChange error", e);
                    error = e.getMessage();
                }
                return error;
            }

            @Override
            protected void onPostExecute(String error) {
                super.onPostExecute(error);
                progressDialog.dismiss();
                if (error != null) {
                    // On failure the tracking row is redrawn from the cache. Since the switch is
                    // redrawn from the unchanged local flag, the user's toggle is undone.
                    setAccesPosition(isAllowedLocationTracking);
                    Toast.makeText(PositionSettingActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sending);
    }

    private void startSending(boolean sending) {
        BackgroundService backgroundService = BackgroundService.getInstance();
        // When no service instance is available, nothing is started or cancelled. The stored flag
        // still records the choice.
        if (backgroundService != null) {
            if (sending) {
                backgroundService.startSendindLocation();
            } else {
                backgroundService.cancelSendingLocation();
            }
        }
    }

    private void onShareChange(boolean share) {
        new WpServicesTask<Boolean, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgresDialog(getString(R.string.uploading_changes));
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Boolean... sending) {
                initWpService(PositionSettingActivity.this);
                String error = null;
                try {
                    Boolean sendingPassed = sending[0];
                    // Only the server is updated here. isShareingLocation keeps its old value
                    // until the next fetch.
                    wpServices.setLocationShared(sendingPassed);
                } catch (Exception e) {
                    Log.e(TAG, "onSendingChange error", e);
                    error = e.getMessage();
                }
                return error;
            }

            @Override
            protected void onPostExecute(String error) {
                super.onPostExecute(error);
                progressDialog.dismiss();
                if (error != null) {
                    // The user's toggle has already flipped the switch, so its negation is the
                    // value before the change. For example, the user turns sharing on, the upload
                    // fails, and the row is redrawn with false.
                    setSharePosition(!switchSharePosition.isChecked());
                    Toast.makeText(PositionSettingActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, share);
    }

    private void setIntervalSending() {
        final int[] intervalValues = getResources().getIntArray(R.array.interval_times_integers);
        int savedValue = PhonelixSendPositionService.getSendingInterval(preferences);
        // The index of the stored value in the resource array becomes the spinner position. With
        // an array of 1, 5, 15 and a stored 5, the selection is 1. A value not in the array leaves
        // 0, the first item, and with duplicates the last match wins.
        int selection = 0;
        for (int i = 0; i < intervalValues.length; i++) {
            if (intervalValues[i] == savedValue) {
                selection = i;
            }
        }
        interavalSpinner.setSelection(selection);
        interavalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemPos, long id) {
                // itemPos is used directly as an index into the resource array, so the spinner's
                // entries have to follow the same order as that array.
                int selectedValue = intervalValues[itemPos];
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("intervalSendingKey", selectedValue);
                editor.apply();
                //při povoleném odesílání znovu spustíme odesílání s novým intervalem
                if (PhonelixSendPositionService.getSendingLocalAcces(PositionSettingActivity.this)){
                    startSending(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setDescriptionPosition() {
        String description = PhonelixSendPositionService.getPositionDescription(this, preferences);
        locationDescriptionEditText.setText(description);
    }

    private void saveDescriptionPosition() {
        // The text is saved as it is, even when empty, and setDescriptionPosition reads it back
        // through getPositionDescription.
        String description = locationDescriptionEditText.getText().toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("destcritiptionPositionKey", description);
        editor.apply();
    }

    @Override
    public void onStatusChange(OnlineStatus status, String connectionMessage) {
        // setValues changes views, so the callback is posted to the UI thread instead of running
        // on whatever thread AppStatus uses to call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValues();
            }
        });
    }
}
