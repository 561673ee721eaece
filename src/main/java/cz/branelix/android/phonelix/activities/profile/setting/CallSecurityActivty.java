/*
 * Shows and changes the call media encryption for the current SIP number. When the screen resumes
 * or the online status changes, a background task loads the selected and the offered protocols
 * from the web service into two static fields and applies the selection to the local SIP manager;
 * setValues then rebuilds every switch from those fields. A master switch turns encryption on or
 * off, and six sub switches each pick one protocol. A user change starts SetEncryptionTask, which
 * stores the choice on the server and locally, then either redraws the screen or leaves only the
 * chosen switch checked; the selected flag on a switch marks a change as coming from the user.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.List;

import org.linphone.core.LinphoneCore;

public class CallSecurityActivty extends SettingActivitySuperClass implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, BackgroundComunicator {

    /**
     * Preference key holding the name of the protocol last picked on a sub switch, used to
     * preselect a switch while encryption is off.
     */
    private static final String LAST_SELECTED_ENCRYPTION_KEY = "last_selected_encryption";

    private SwitchCompat enableSecuritySwitch;
    /**
     * Static, so both values outlive this activity instance; refresh fills them on a worker thread
     * and SetEncryptionTask overwrites the selection after a successful save. While either is null
     * the screen shows the loading state and every row stays disabled.
     */
    @Nullable
    public static List<SecurityProtocol> avaibleListProtocols;
    @Nullable
    public static SecurityProtocol selectedSecurityProtocol;

    private TextView txtSecurityTitle;
    private TextView txtSecuritySubTitle;
    private TextView txtSecurityError;

    private TextView txtStrictSRTPTitle;
    private TextView txtStrictSRTPSubTitle;
    private TextView txtSRTPTitle;
    private TextView txtSRTPSubTitle;
    private TextView txtStrictZRTPTitle;
    private TextView txtStrictZRTPSubTitle;
    private TextView txtZRTPTitle;
    private TextView txtZRTPSubTitle;
    private TextView txtStrictDTLSTitle;
    private TextView txtStrictDTLSSubTitle;
    private TextView txtDTLSTitle;
    private TextView txtDTLSSubTitle;

    private SwitchCompat switchStrictSRTP;
    private SwitchCompat switchSRTP;
    private SwitchCompat switchStrictZRTP;
    private SwitchCompat switchZRTP;
    private SwitchCompat switchStrictDTLS;
    private SwitchCompat switchDTLS;

    private View securityLayout;

    private View strictSrtpSecurityLayout;

    private View srtpSecurityLayout;

    private View strictZrtpSecurityLayout;

    private View zrtpSecurityLayout;

    private View strictDtlsSecurityLayout;

    private View dtlsSecurityLayout;

    private PhonelixLinphoneManager phonelixLinphoneManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so SetEncryptionTask can push the new encryption to the local SIP stack.
        phonelixLinphoneManager = PhonelixLinphoneManager.getInstance();
        setContentView(R.layout.activity_setting_call_secturity);
        // The views must be looked up before setView attaches listeners to them and reads their
        // state.
        getView();
        setView();

    }

    private void getView() {
        securityLayout = findViewById(R.id.securityLayout);

        strictSrtpSecurityLayout = findViewById(R.id.strictSrtpSecurityLayout);

        srtpSecurityLayout = findViewById(R.id.srtpSecurityLayout);

        strictZrtpSecurityLayout = findViewById(R.id.strictZrtpSecurityLayout);

        zrtpSecurityLayout = findViewById(R.id.zrtpSecurityLayout);

        strictDtlsSecurityLayout = findViewById(R.id.strictDtlsSecurityLayout);

        dtlsSecurityLayout = findViewById(R.id.dtlsSecurityLayout);


        enableSecuritySwitch = (SwitchCompat) findViewById(R.id.enableSecuritySwitch);

        switchStrictSRTP = (SwitchCompat) findViewById(R.id.switchStrictSRTP);

        switchSRTP = (SwitchCompat) findViewById(R.id.switchSRTP);

        switchStrictZRTP = (SwitchCompat) findViewById(R.id.switchStrictZRTP);

        switchZRTP = (SwitchCompat) findViewById(R.id.switchZRTP);

        switchStrictDTLS = (SwitchCompat) findViewById(R.id.switchStrictDTLS);

        switchDTLS = (SwitchCompat) findViewById(R.id.switchDTLS);

        txtSecurityTitle = (TextView) findViewById(R.id.securityTitle);

        txtSecuritySubTitle = (TextView) findViewById(R.id.securitySubTitle);

        txtSecurityError = (TextView) findViewById(R.id.txtSecurityError);

        txtStrictSRTPTitle = (TextView) findViewById(R.id.strictSrtpTitle);

        txtStrictSRTPSubTitle = (TextView) findViewById(R.id.strictSrtpSubTitle);

        txtSRTPTitle = (TextView) findViewById(R.id.srtpTitle);

        txtSRTPSubTitle = (TextView) findViewById(R.id.srtpSubTitle);

        txtStrictZRTPTitle = (TextView) findViewById(R.id.strictZrtpTitle);

        txtStrictZRTPSubTitle = (TextView) findViewById(R.id.strictZrtpSubTitle);

        txtZRTPTitle = (TextView) findViewById(R.id.zrtpTitle);

        txtZRTPSubTitle = (TextView) findViewById(R.id.zrtpSubTitle);

        txtStrictDTLSTitle = (TextView) findViewById(R.id.strictDtlsTitle);

        txtStrictDTLSSubTitle = (TextView) findViewById(R.id.strictDTLSSubTitle);

        txtDTLSTitle = (TextView) findViewById(R.id.dtlsTitle);

        txtDTLSSubTitle = (TextView) findViewById(R.id.dtlsSubTitle);


    }

    @Override
    public void setView() {
        super.setView();
        // Each row forwards a tap to its switch, so the whole row acts as the switch.
        setOnClickListener(securityLayout, enableSecuritySwitch);
        setOnClickListener(strictSrtpSecurityLayout, switchStrictSRTP);
        setOnClickListener(srtpSecurityLayout, switchSRTP);
        setOnClickListener(strictZrtpSecurityLayout, switchStrictZRTP);
        setOnClickListener(zrtpSecurityLayout, switchZRTP);
        setOnClickListener(strictDtlsSecurityLayout, switchStrictDTLS);
        setOnClickListener(dtlsSecurityLayout, switchDTLS);
        setValues();
    }

    /**
     * A row tap toggles the switch only while online, only once data has loaded (the error text is
     * hidden), and, for protocol rows, only while the master switch is on; the master row itself
     * is exempt from that last test. Marking the switch selected before toggling it makes
     * onCheckedChanged treat the toggle as a user change.
     */
    private void setOnClickListener(View v, final SwitchCompat switchButton) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline() && (view == securityLayout || enableSecuritySwitch.isChecked()) && txtSecurityError.getVisibility() == View.GONE) {
                    switchButton.setSelected(true);
                    switchButton.setChecked(!switchButton.isChecked());
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the values on every resume, and listens for online status changes only while the
        // screen is in the foreground.
        refresh();
        AppStatus.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatus.removeListener(this);
    }

    @Override
    protected void setValues() {
        // Listeners are detached so the setChecked calls below cannot start an encryption task,
        // and are attached again at the end.
        unsetSwitchListeners();
        setSwitched(selectedSecurityProtocol, avaibleListProtocols);

        setEnableSecurytySwitch();

        // Protocol rows are usable only when canBeEnable holds, which requires the master switch
        // state that setSwitched and setEnableSecurytySwitch have just set.
        setEnebleItems(txtStrictSRTPTitle, txtStrictSRTPSubTitle, switchStrictSRTP, canBeEnable());
        setEnebleItems(txtSRTPTitle, txtSRTPSubTitle, switchSRTP, canBeEnable());

        setEnebleItems(txtStrictZRTPTitle, txtStrictZRTPSubTitle, switchStrictZRTP, canBeEnable());
        setEnebleItems(txtZRTPTitle, txtZRTPSubTitle, switchZRTP, canBeEnable());

        setEnebleItems(txtStrictDTLSTitle, txtStrictDTLSSubTitle, switchStrictDTLS, canBeEnable());
        setEnebleItems(txtDTLSTitle, txtDTLSSubTitle, switchDTLS, canBeEnable());

        setSwitchListeners();
    }

    /**
     * The touch listener marks a switch as selected on finger down; the check listener acts only
     * on selected switches.
     */
    private void setSwitchListeners() {
        enableSecuritySwitch.setOnCheckedChangeListener(this);
        enableSecuritySwitch.setOnTouchListener(this);

        switchStrictSRTP.setOnCheckedChangeListener(this);
        switchStrictSRTP.setOnTouchListener(this);

        switchSRTP.setOnCheckedChangeListener(this);
        switchSRTP.setOnTouchListener(this);

        switchStrictZRTP.setOnCheckedChangeListener(this);
        switchStrictZRTP.setOnTouchListener(this);

        switchZRTP.setOnCheckedChangeListener(this);
        switchZRTP.setOnTouchListener(this);

        switchStrictDTLS.setOnCheckedChangeListener(this);
        switchStrictDTLS.setOnTouchListener(this);

        switchDTLS.setOnCheckedChangeListener(this);
        switchDTLS.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setSelected(true);
                break;
        }
        return false;
    }

    private void unsetSwitchListeners() {
        enableSecuritySwitch.setOnCheckedChangeListener(null);

        switchStrictSRTP.setOnCheckedChangeListener(null);

        switchSRTP.setOnCheckedChangeListener(null);

        switchStrictZRTP.setOnCheckedChangeListener(null);

        switchZRTP.setOnCheckedChangeListener(null);

        switchStrictDTLS.setOnCheckedChangeListener(null);

        switchDTLS.setOnCheckedChangeListener(null);
    }

    /**
     * Does nothing while offline; the views are then drawn by the next setValues call, which shows
     * the unavailable message.
     */
    private void refresh() {
        if (isOnline()) {
            new WpServicesTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Draws the current static values first, which shows the loading message when
                    // nothing has been fetched yet.
                    setValues();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    initWpService(CallSecurityActivty.this);
                    boolean secessful;
                    try {
                        // Both values are fetched for the same SIP number; if either call throws,
                        // the task reports failure and the other static value may already hold the
                        // new data.
                        selectedSecurityProtocol = wpServices.getSipSecurity(getCurrentSipNumber());
                        avaibleListProtocols = wpServices.getAvailableSipSecurity(getCurrentSipNumber());
                        // Applies the fetched selection to the local SIP manager so its encryption
                        // matches the server.
                        setSecurity();
                        secessful = true;
                    } catch (Exception e) {
                        secessful = false;
                    }
                    return secessful;
                }

                @Override
                protected void onPostExecute(Boolean secessful) {
                    super.onPostExecute(secessful);

                    if (!secessful) {
                        Toast.makeText(CallSecurityActivty.this, R.string.values_update_faild, Toast.LENGTH_LONG).show();
                    }
                    // Redraws in both cases, so after a failure the screen shows whatever the
                    // static fields hold.
                    setValues();
                }

                private void setSecurity() {
                    if (isOnline()) {
                        PhonelixLinphoneManager.getInstance().setEncryption(selectedSecurityProtocol);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Clears every switch first, then checks the master switch and exactly one protocol switch, so
     * the screen matches the given protocol. When the protocol or the list is null, or the device
     * is offline, everything stays unchecked.
     */
    private void setSwitched(SecurityProtocol securityProtokol, List<SecurityProtocol> securytyList) {
        enableSecuritySwitch.setChecked(false);
        unCheckOthers();

        if (isOnline() && securityProtokol != null && securytyList != null) {
            setViewVisible(securytyList);
            // With encryption off, one protocol switch is still prechecked, because turning the
            // master switch on reads the chosen protocol from whichever protocol switch is checked
            // and throws if none is.
            if (securityProtokol == SecurityProtocol.INSECURE) {
                enableSecuritySwitch.setChecked(false);
                // preselect the last chosen encryption, falling back to SRTP
                String lastSelectedEncriptionName = preferences.getString(LAST_SELECTED_ENCRYPTION_KEY, SecurityProtocol.SDES_OPTIMISTIC.toString());
                // Finds the switch whose tag equals the stored protocol name. For example, with
                // ZRTP_OPTIMISTIC stored and the list holding SDES_OPTIMISTIC and ZRTP_OPTIMISTIC,
                // that switch is offered and visible, so it is checked; if it were not offered,
                // the SRTP switch would be checked instead.
                SwitchCompat lastSelected = (SwitchCompat) findViewById(com.phonelix.android.R.id.main_content).findViewWithTag(lastSelectedEncriptionName);
                boolean lastOffered = false;
                for (SecurityProtocol offered : securytyList) {
                    if (offered.toString().equals(lastSelectedEncriptionName)) {
                        lastOffered = true;
                    }
                }
                if (lastOffered && lastSelected.getVisibility() == View.VISIBLE) {
                    lastSelected.setChecked(true);
                } else {
                    switchSRTP.setChecked(true);
                }
            } else {
                enableSecuritySwitch.setChecked(true);
                // Only the six protocols with a switch of their own check one here; any other
                // value leaves just the master switch on.
                switch (securityProtokol) {
                    case SDES_STRICT: {
                        switchStrictSRTP.setChecked(true);
                        break;
                    }
                    case SDES_OPTIMISTIC: {
                        switchSRTP.setChecked(true);
                        break;
                    }
                    case ZRTP_STRICT: {
                        switchStrictZRTP.setChecked(true);
                        break;
                    }
                    case ZRTP_OPTIMISTIC: {
                        switchZRTP.setChecked(true);
                        break;
                    }
                    case DTLS_STRICT: {
                        switchStrictDTLS.setChecked(true);
                        break;
                    }
                    case DTLS_OPTIMISTIC: {
                        switchDTLS.setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hides all six rows, then shows one row for each protocol in the list; duplicates only show
     * the same row again.
     */
    private void setViewVisible(List<SecurityProtocol> securytyList) {
        strictSrtpSecurityLayout.setVisibility(View.GONE);
        srtpSecurityLayout.setVisibility(View.GONE);
        strictZrtpSecurityLayout.setVisibility(View.GONE);
        zrtpSecurityLayout.setVisibility(View.GONE);
        strictDtlsSecurityLayout.setVisibility(View.GONE);
        dtlsSecurityLayout.setVisibility(View.GONE);

        for (SecurityProtocol securityProtocol : securytyList) {
            switch (securityProtocol) {
                case SDES_STRICT: {
                    strictSrtpSecurityLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case SDES_OPTIMISTIC: {
                    srtpSecurityLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case ZRTP_STRICT: {
                    strictZrtpSecurityLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case ZRTP_OPTIMISTIC: {
                    zrtpSecurityLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case DTLS_STRICT: {
                    strictDtlsSecurityLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case DTLS_OPTIMISTIC: {
                    dtlsSecurityLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // Any other entry has no row of its own.
                default: {
                    break;
                }
            }
        }

    }

    /**
     * Three states: data loaded hides the message and enables the master row; offline disables it
     * and shows the unavailable text; online without data disables it and shows the loading text.
     */
    private void setEnableSecurytySwitch() {
        if (isOnline() && selectedSecurityProtocol != null && avaibleListProtocols != null) {
            setEnebleItems(txtSecurityTitle, txtSecuritySubTitle, enableSecuritySwitch, avaibleListProtocols != null);
            txtSecurityError.setVisibility(View.GONE);
        } else if (!isOnline()) {
            setEnebleItems(txtSecurityTitle, txtSecuritySubTitle, enableSecuritySwitch, false);
            txtSecurityError.setText(R.string.unavailable_at_the_moment);
            txtSecurityError.setVisibility(View.VISIBLE);
        } else {
            setEnebleItems(txtSecurityTitle, txtSecuritySubTitle, enableSecuritySwitch, false);
            txtSecurityError.setText(R.string.loading);
            txtSecurityError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The master switch must already be set for the current protocol, so this is called only after
     * setSwitched.
     */
    private boolean canBeEnable() {
        return isOnline() && enableSecuritySwitch.isChecked() && avaibleListProtocols != null && selectedSecurityProtocol != null;
    }

    /**
     * Runs while check listeners may be attached; the cleared switches are not selected, so
     * onCheckedChanged ignores them.
     */
    private void unCheckOthers() {
        switchStrictSRTP.setChecked(false);
        switchSRTP.setChecked(false);
        switchStrictZRTP.setChecked(false);
        switchZRTP.setChecked(false);
        switchStrictDTLS.setChecked(false);
        switchDTLS.setChecked(false);
    }

    /**
     * Leaves only the given switch checked, so a newly chosen protocol replaces the old one on
     * screen.
     */
    private void unCheckOthers(CompoundButton compoundButton) {
        unCheckOthers();
        compoundButton.setChecked(true);
    }

    @Override
    public void onStatusChange(OnlineStatus onlineStatus, String cause) {
        // refresh touches views and starts an AsyncTask, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only changes marked by a touch or a row tap are handled; clearing the mark first means
        // the revert or uncheck calls made later by SetEncryptionTask are ignored.
        if (compoundButton.isSelected()) {
            compoundButton.setSelected(false);
            SecurityProtocol newSecurytyProtokol;
            // Master switch turned on: the protocol comes from the prechecked protocol switch.
            // Master turned off: the button maps to INSECURE.
            if (compoundButton == enableSecuritySwitch && checked) {
                newSecurytyProtokol = getSecurityProtokol();
            } else {
                newSecurytyProtokol = getSecurityProtokol(compoundButton);
                // A protocol switch always stores its own protocol as the last pick, even when it
                // is being switched off.
                if (compoundButton != enableSecuritySwitch) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(LAST_SELECTED_ENCRYPTION_KEY, newSecurytyProtokol.toString());
                    editor.apply();
                }
                // Turning any switch off sends INSECURE; for example, unchecking the SRTP switch
                // stores SDES_OPTIMISTIC as the last pick but disables encryption.
                if (!checked) {
                    newSecurytyProtokol = SecurityProtocol.INSECURE;
                }
            }

            new SetEncryptionTask(compoundButton, newSecurytyProtokol).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Checks the protocol switches in a fixed order and returns the first one that is checked; it
     * throws if none is, which setSwitched avoids by always prechecking one while online with data
     * loaded.
     */
    private SecurityProtocol getSecurityProtokol() {
        SecurityProtocol newSecurytyProtokol;
        if (switchStrictSRTP.isChecked()) {
            newSecurytyProtokol = SecurityProtocol.SDES_STRICT;
        } else if (switchSRTP.isChecked()) {
            newSecurytyProtokol = SecurityProtocol.SDES_OPTIMISTIC;
        } else if (switchStrictZRTP.isChecked()) {
            newSecurytyProtokol = SecurityProtocol.ZRTP_STRICT;
        } else if (switchZRTP.isChecked()) {
            newSecurytyProtokol = SecurityProtocol.ZRTP_OPTIMISTIC;
        } else if (switchStrictDTLS.isChecked()) {
            newSecurytyProtokol = SecurityProtocol.DTLS_STRICT;
        } else if (switchDTLS.isChecked()) {
            newSecurytyProtokol = SecurityProtocol.DTLS_OPTIMISTIC;
        } else {
            throw new IllegalStateException("no check box is checked");
        }
        return newSecurytyProtokol;
    }

    /**
     * Maps a switch to its protocol by identity; any other button leaves the result null.
     */
    private SecurityProtocol getSecurityProtokol(CompoundButton button) {
        SecurityProtocol newSecurytyProtokol = null;
        if (button == enableSecuritySwitch) {
            newSecurytyProtokol = SecurityProtocol.INSECURE;
        } else if (button == switchStrictSRTP) {
            newSecurytyProtokol = SecurityProtocol.SDES_STRICT;
        } else if (button == switchSRTP) {
            newSecurytyProtokol = SecurityProtocol.SDES_OPTIMISTIC;
        } else if (button == switchStrictZRTP) {
            newSecurytyProtokol = SecurityProtocol.ZRTP_STRICT;
        } else if (button == switchZRTP) {
            newSecurytyProtokol = SecurityProtocol.ZRTP_OPTIMISTIC;
        } else if (button == switchStrictDTLS) {
            newSecurytyProtokol = SecurityProtocol.DTLS_STRICT;
        } else if (button == switchDTLS) {
            newSecurytyProtokol = SecurityProtocol.DTLS_OPTIMISTIC;
        }
        return newSecurytyProtokol;
    }

    /**
     * Saves one protocol choice for the current SIP number while a progress dialog is shown, then
     * updates the switches on the UI thread.
     */
    class SetEncryptionTask extends WpServicesTask<Void, Void, Boolean> {
        private final CompoundButton compoundButton;
        private final SecurityProtocol securityProtocol;
        /**
         * Message of the exception from the last failed attempt, shown in the failure toast.
         */
        private String error;

        public SetEncryptionTask(CompoundButton compoundButton, SecurityProtocol securityProtocol) {
            this.compoundButton = compoundButton;
            this.securityProtocol = securityProtocol;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgresDialog(getString(R.string.setting_security));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            initWpService(CallSecurityActivty.this);
            String sipNumber = getCurrentSipNumber();
            boolean secessful;
            try {
                // The server is updated first; if that throws, neither the static selection nor
                // the local SIP stack changes.
                wpServices.setSipSecurity(sipNumber, securityProtocol);
                selectedSecurityProtocol = securityProtocol;
                // The local stack takes its own encryption type, so the protocol is converted
                // before it is applied.
                LinphoneCore.MediaEncryption lEnc = PhonelixLinphoneManager.getLinphoneEncryption(securityProtocol);
                phonelixLinphoneManager.setEncryption(lEnc);
                secessful = true;
            } catch (Exception e) {
                error = e.getMessage();
                secessful = false;
            }
            return secessful;
        }

        @Override
        protected void onPostExecute(Boolean secessful) {
            super.onPostExecute(secessful);
            // The dialog is dismissed on success and on failure.
            progressDialog.dismiss();
            if (secessful) {
                // Master switch changes and switches to INSECURE redraw the whole screen, enabling
                // or disabling the protocol rows and prechecking a protocol switch; any other
                // change only has to clear the previously checked protocol switch.
                if (compoundButton == enableSecuritySwitch || securityProtocol == SecurityProtocol.INSECURE) {
                    setValues();
                } else {
                    unCheckOthers(compoundButton);
                }

                Toast.makeText(CallSecurityActivty.this, R.string.security_has_been_setted,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Flips the switch back to its state before the tap; its selected flag is already
                // cleared, so this starts no new task.
                compoundButton.setChecked(!compoundButton.isChecked());
                Toast.makeText(CallSecurityActivty.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
