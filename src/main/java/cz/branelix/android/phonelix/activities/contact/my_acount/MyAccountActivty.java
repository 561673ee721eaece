/*
 * Loads the account name, the SIP number list and the clip number state from the web service on
 * background tasks each time the screen resumes, and lets the user switch the default SIP proxy or
 * the public clip number through two spinners. onCreate binds the views through getView and then
 * setView; onResume then runs setValues, which starts the name load and both number loads in
 * parallel, so their completion order is not fixed. The static fields act as a cache shared by
 * every instance and decide whether a "loading" text appears. Spinner positions are saved in a
 * per-user SharedPreferences file. The autSelect flags keep the spinner's own callback after a
 * programmatic selection from starting a change.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.my_acount.call_stats.CallStatsActivity;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * my account stuff
 */
public class MyAccountActivty extends PhonelixActivty {

    private static final String TAG = "MyAccountActivty";
    /**
     * Per-user preference file, opened in onCreate under the user's email; it holds the saved SIP
     * spinner position under "positionINsipphoneList".
     */
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;
    private TextView txtSipNumberInfor;
    private TextView txtClipNumbeInfo;
    private Spinner sipPhoneSpinner;
    private Spinner publicNumbersSpinner;
    /**
     * Last position each spinner settled on; it is compared with a new selection so that
     * re-picking the same item calls no service, and it is used to restore the selection when
     * offline.
     */
    private int lastSipSpinnerPosition;
    private int lastPublicSpinnerPostion;
    /**
     * Set to true just before an adapter or selection is applied from code, so that the listener's
     * next call is treated as automatic and starts nothing; the listener clears the flag.
     */
    private boolean autSelectSipNumber;
    private boolean autSelectPublicNumber;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Static cache kept across instances: null means not loaded yet, which makes the load tasks
     * show the loading text instead of hiding the info view.
     */
    public static ArrayList<String> sipNumbers;
    public static ArrayList<String> clipNumbers;
    public static String selectedClipNumber;
    /**
     * Boxed so that null can mean the state is still unknown; setPublicNumber() draws nothing
     * while it is null.
     */
    public static Boolean isClipActive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_acount);
        // Must run before onResume's setValues, because the SIP spinner code reads the saved
        // position from this file.
        preferences = getSharedPreferences(PhonelixAcountService.getUserEmail(this), MODE_PRIVATE);
        // getView has to come first, because setView uses the spinner fields it assigns.
        getView();
        setView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a sub-screen refreshes the name and both
        // number lists.
        setValues();
    }

    private void getView() {
        txtSipNumberInfor = (TextView) findViewById(R.id.txtSipNumberInfo);
        txtClipNumbeInfo = (TextView) findViewById(R.id.txtClipNumberInfo);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(com.phonelix.android.R.id.collapsing_toolbar);
        sipPhoneSpinner = (Spinner) findViewById(R.id.sipNumbersSpinner);
        publicNumbersSpinner = (Spinner) findViewById(R.id.publicNumberSpinner);
    }


    private void setView() {
        setProgresDialog();
        setToolbar();
        // Spinners stay empty until the number lists arrive.
        sipPhoneSpinner.setAdapter(null);
        publicNumbersSpinner.setAdapter(null);

        findViewById(R.id.tarifLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivty.this, TarifActivity.class);
                startActivity(intent, findViewById(R.id.imgTarifIcon), getString(R.string.tarifAnimIcon));
            }
        });

        findViewById(R.id.callStatsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivty.this, CallStatsActivity.class);
                startActivity(intent, findViewById(R.id.imgStatsIcon), getString(R.string.statsAnimIcon));
            }
        });

        findViewById(R.id.changePasswordLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivty.this, ChangePasswordActivity.class);
                startActivity(intent, findViewById(R.id.imgChangePasswordIcon), getString(R.string.changePasswordAnimIcon));
            }
        });
    }


    private void setNumbers() {
        setSipNumbers();
        setPublicNumberTak();
    }

    private void setProgresDialog() {
        // Non-cancelable dialog shown while a number change runs; both spinner listeners also
        // check isShowing(), so no second change can start meanwhile.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.DialogTheme));
        progressDialog.setTitle(R.string.waiting_please);
        progressDialog.setMessage(getString(R.string.changing_number));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The title first gets the cached "userName" on the UI thread, then the server name; if the
     * request fails, it falls back to the same cached value. Nothing happens when the layout has
     * no collapsing toolbar.
     */
    private void setName(){
        if(collapsingToolbarLayout!=null) {
            // account name, cached value first, then the one from the server
            new WpServicesTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    String name = getSharedPreferences(PhonelixAcountService.getUserEmail(MyAccountActivty.this), MODE_PRIVATE).getString("userName", "");
                    collapsingToolbarLayout.setTitle(name);
                }

                @Override
                protected String doInBackground(Void... params) {
                    initWpService(MyAccountActivty.this);

                    String name = "";
                    try {
                        name = wpServices.getAccount().getName();
                    } catch (Exception e) {
                        name = getSharedPreferences(PhonelixAcountService.getUserEmail(MyAccountActivty.this), MODE_PRIVATE).getString("userName", "");
                    }
                    return name;
                }

                @Override
                protected void onPostExecute(String name) {
                    super.onPostExecute(name);
                    collapsingToolbarLayout.setTitle(name);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * executeOnExecutor runs onPreExecute synchronously on this thread, so any exception from
     * those steps is swallowed here and the screen stays usable. Failures inside background work
     * are shown by the tasks themselves.
     */
    public void setValues(){
        setName();
        try {
            setNumbers();
        }catch (Exception e){}
    }


    /**
     * nastavuje obsah z webu
     */
    private void setSipNumbers() {
        // Offline: no request is made, and only the info text changes.
        if (isOnline()) {
            new WpServicesTask<Void, Void, List<String>>() {

                String error;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The loading text appears only on the first load; when a cached list exists,
                    // the info view is hidden while the refresh runs.
                    if (sipNumbers == null){
                        txtSipNumberInfor.setVisibility(View.VISIBLE);
                        txtSipNumberInfor.setText(getString(R.string.loading));
                    }else{
                        txtSipNumberInfor.setVisibility(View.GONE);
                    }
                }

                @Override
                protected List<String> doInBackground(Void... params) {
                    initWpService(MyAccountActivty.this);
                    // list stays null on failure, and error keeps the exception message for
                    // onPostExecute.
                    List list = null;
                    try {
                        list = wpServices.getSipPhoneNumbers();
                    } catch (Exception e) {
                        error = e.getMessage();
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<String> numbers) {
                    super.onPostExecute(numbers);

                    // A failed load stores null here, which clears the cache, so the next resume
                    // shows "loading" again.
                    sipNumbers = (ArrayList<String>) numbers;
                    if(sipNumbers!=null) {
                        txtSipNumberInfor.setVisibility(View.GONE);
                        setSipNumbers(numbers);
                    }else{
                        txtSipNumberInfor.setText(error);
                        txtSipNumberInfor.setVisibility(View.VISIBLE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            txtSipNumberInfor.setText(getString(R.string.unavailable_at_the_moment));
            txtSipNumberInfor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the SIP spinner and restores the saved position (default 0), with the auto flag set so
     * that this selection switches nothing.
     */
    private void setSipNumbers(final List<String> sipPhoneNumbers){
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(MyAccountActivty.this, R.layout.spinner_text_view, sipPhoneNumbers);
        sipPhoneSpinner.setAdapter(dataAdapter);
        final int position = preferences.getInt("positionINsipphoneList", 0);
        lastSipSpinnerPosition = position;

        autSelectSipNumber = true;
        sipPhoneSpinner.setSelection(position);
        sipPhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // A switch starts only for a user selection with no dialog showing and a position
                // that differs from the last one, and only when online or when
                // BackgroundService.serverResult equals the registration-failed text. Example:
                // online, last 0, the user picks 2, so a task starts with 2.
                if (!autSelectSipNumber && !progressDialog.isShowing() && lastSipSpinnerPosition != position
                        && (isOnline() || getServerResult().equals(getString(R.string.linphone_registration_faild)))) {
                    new WpServicesTask<Integer, Void, Boolean>() {

                        Integer position;

                        @Override
                        protected Boolean doInBackground(Integer... params) {
                            initWpService(MyAccountActivty.this);
                            // The position comes from the execute argument, so the background
                            // thread uses the value captured when the task started.
                            position = params[0];
                            boolean res = false;
                            String siPhoneItem = sipPhoneNumbers.get(position);
                            try {
                                // Gets the number's security protocol first, then switches the
                                // default proxy with it; any exception from either step yields
                                // false.
                                SecurityProtocol securityProtocol = wpServices.getSipSecurity(siPhoneItem);
                                PhonelixLinphoneManager.getInstance().switchDefaulProxy(siPhoneItem,securityProtocol);
                                res = true;
                            } catch (Exception e) {
                                Log.e(TAG, "switchInteralNumber error", e);
                                res = false;
                            }
                            return res;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            // On failure the spinner goes back to the position last saved in
                            // preferences, not to lastSipSpinnerPosition, which already holds the
                            // new position.
                            if (!result) {
                                Toast.makeText(MyAccountActivty.this, R.string.operation_failed, Toast.LENGTH_LONG).show();
                                SharedPreferences preferences = getSharedPreferences(PhonelixAcountService.getUserEmail(MyAccountActivty.this), MODE_PRIVATE);
                                int position = preferences.getInt("positionINsipphoneList", 0);
                                sipPhoneSpinner.setSelection(position);
                            } else {
                                SharedPreferences.Editor editor = getSharedPreferences(PhonelixAcountService.getUserEmail(MyAccountActivty.this), MODE_PRIVATE).edit();
                                // The position is saved only after a switch succeeds, so the next
                                // screen restores the proxy that is actually in use.
                                editor.putInt("positionINsipphoneList", position);
                                editor.apply();
                                // Redraws the public number area from the cached clip state.
                                setPublicNumber();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                    // The dialog is shown right after the task starts, and its isShowing check
                    // blocks further selections until onPostExecute dismisses it.
                    progressDialog.show();

                    //alternativni reseni barvy dialogu
                    try {
                        // Looks up the platform "titleDivider" view by name at runtime and paints
                        // it black if found. The null check and the empty catch cover platforms
                        // without it.
                        int resID = progressDialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
                        View divier = progressDialog.getWindow().getDecorView().findViewById(resID);
                        if (divier != null) {
                            divier.setBackgroundColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                    }
                } else if (!isOnline()) {
                    // Offline: reverts to the last position and returns early, so the last
                    // position and the auto flag stay unchanged.
                    Toast.makeText(MyAccountActivty.this, R.string.have_to_be_connected_to_change_this, Toast.LENGTH_LONG).show();
                    sipPhoneSpinner.setSelection(lastSipSpinnerPosition);
                    return;
                }
                // Reached after a change starts, or when a selection is ignored while online;
                // either way the selection counts as the new baseline.
                lastSipSpinnerPosition = position;
                autSelectSipNumber = false;
            }

            private String getServerResult(){
                return BackgroundService.serverResult;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * ziska verejne cisla a aktualni clip cislo
     */
    private void setPublicNumberTak() {
        if (isOnline()) {
            new WpServicesTask<Void, Void, List<String>>() {

                String error;
                Boolean clipActive;
                String clipNumber;
                boolean clipNumberLoaded;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shows loading with no cached state. With a cached non-empty number, the info
                    // view is hidden. With "" it redraws at once, so the "number hidden" text
                    // appears before the refresh.
                    if(clipNumbers==null||selectedClipNumber==null){
                        txtClipNumbeInfo.setVisibility(View.VISIBLE);
                        txtClipNumbeInfo.setText(getString(R.string.loading));
                    }else {
                        if(!selectedClipNumber.equals("")){
                            txtClipNumbeInfo.setVisibility(View.GONE);
                        }else{
                            setPublicNumber();
                        }
                    }
                }

                @Override
                protected List<String> doInBackground(Void... params) {
                    initWpService(MyAccountActivty.this);
                    List list = null;
                    try {
                        // The order matters: clipNumberLoaded is set only after both per-number
                        // calls succeed. Example: isClipActive succeeds but getClipNumber throws,
                        // so clipActive is kept, the number is not, and list stays null.
                        clipActive = wpServices.isClipActive(getCurrentSipNumber());
                        clipNumber = wpServices.getClipNumber(getCurrentSipNumber());
                        clipNumberLoaded = true;
                        list = wpServices.getClipNumbers();
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground error");
                        error = e.getMessage();
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<String> numbers) {
                    super.onPostExecute(numbers);
                    // Only values that actually loaded replace the cache. The list is always
                    // replaced, even with null.
                    if (clipActive != null) isClipActive = clipActive;
                    if (clipNumberLoaded) selectedClipNumber = clipNumber;
                    clipNumbers = (ArrayList<String>) numbers;
                    txtClipNumbeInfo.setVisibility(View.GONE);
                    // A non-null clipNumbers here meets setPublicNumber()'s precondition past its
                    // first check.
                    if(clipNumbers!=null) {
                        setPublicNumber();
                    }else{
                        txtClipNumbeInfo.setText(error);
                        txtClipNumbeInfo.setVisibility(View.VISIBLE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            txtClipNumbeInfo.setText(getString(R.string.unavailable_at_the_moment));
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks what to show from the cached CLIP state; nothing until isClipActive is known. Past the first
     * branch clipNumbers must be non-null. null selection = none chosen, "" = hidden number.
     */
    private void setPublicNumber(){
        if(isClipActive == null) return;
        if(!isClipActive){
            // The spinner holds only the current number, or nothing. The text is set after the
            // call, because that call may hide the info view.
            setPublicNumber(new ArrayList<String>(){{if(selectedClipNumber!=null) add(selectedClipNumber);}});
            txtClipNumbeInfo.setText(getString(R.string.unavailable));
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
            return;
        }

        // With no selection: an empty list shows "no clip numbers", and a non-empty list hides the
        // info and leaves the spinner as it is.
        if(selectedClipNumber==null && clipNumbers.size()==0){
            txtClipNumbeInfo.setText(getString(R.string.no_clip_numbers));
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        }else if(selectedClipNumber==null){
            txtClipNumbeInfo.setText("");
            txtClipNumbeInfo.setVisibility(View.GONE);
        }else if(selectedClipNumber.equals("")){
            txtClipNumbeInfo.setText(getString(R.string.number_is_hidden));
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        }else {
            // The only branch that loads the full clip list into the spinner.
            setPublicNumber(clipNumbers);
        }
    }


    /**
     * A null selectedClipNumber is treated like "". The matching item is found by string equality. If none
     * matches, nothing is selected here and lastPublicSpinnerPostion keeps its earlier value.
     */
    private void setPublicNumber(List<String> clipPhoneNumbers) {
        ArrayAdapter<String> clipNumberAdaptet = new ArrayAdapter<>(MyAccountActivty.this, R.layout.spinner_text_view, clipPhoneNumbers);
        publicNumbersSpinner.setAdapter(clipNumberAdaptet);
        // Set before the selection, so that the listener's first call after setAdapter is treated
        // as automatic.
        autSelectPublicNumber = true;
        if (selectedClipNumber != null && !selectedClipNumber.equals("")) {
            // Linear search by equality. Example: selection "B" in [A, B, C] stops at i = 1, which
            // selects and enables that item.
            for (int i = 0; i < clipPhoneNumbers.size(); i++) {
                if (selectedClipNumber.equals(clipPhoneNumbers.get(i))) {
                    lastPublicSpinnerPostion = i;
                    publicNumbersSpinner.setSelection(i);
                    publicNumbersSpinner.setEnabled(true);
                    txtClipNumbeInfo.setVisibility(View.GONE);
                    break;
                }
            }
        } else {
            // With no chosen number or a hidden one, the spinner is disabled and the info text
            // stays visible.
            publicNumbersSpinner.setEnabled(false);
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        }
        publicNumbersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Same guard as the SIP spinner, except that an online connection is always
                // required.
                if (!autSelectPublicNumber && !progressDialog.isShowing() && lastPublicSpinnerPostion != position
                        && isOnline()) {
                    final String clipNumberItem = publicNumbersSpinner.getItemAtPosition(position).toString();
                    final int previousPosition = lastPublicSpinnerPostion;
                    new WpServicesTask<String, Void, Boolean>() {

                        String error;

                        @Override
                        protected Boolean doInBackground(String... params) {
                            initWpService(MyAccountActivty.this);
                            boolean res = false;
                            try {
                                // Sets the chosen clip number for the SIP number currently in use.
                                wpServices.setClipNumber(getCurrentSipNumber(), params[0]);
                                res = true;
                            } catch (Exception e) {
                                error = e.getMessage();
                            }
                            return res;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            progressDialog.dismiss();
                            if (!result) {
                                Toast.makeText(MyAccountActivty.this, error, Toast.LENGTH_LONG).show();
                                // Restoring both the field and the selection makes the listener's
                                // resulting call see equal positions, so no new change starts.
                                lastPublicSpinnerPostion = previousPosition;
                                publicNumbersSpinner.setSelection(previousPosition);
                            } else {
                                SharedPreferences.Editor editor = getSharedPreferences(PhonelixAcountService.getUserEmail(MyAccountActivty.this), MODE_PRIVATE).edit();
                                // Saved under its own key, separate from the SIP position.
                                editor.putInt("positionINpublicphoneList", position);
                                editor.apply();
                            }
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clipNumberItem);
                    // Shown after the task starts; it blocks new selections until onPostExecute
                    // dismisses it.
                    progressDialog.show();

                    //alternativni reseni barvy dialogu
                    try {
                        // Same runtime divider recolouring as in the SIP listener, ignored if the
                        // view is missing.
                        int resID = progressDialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
                        View divier = progressDialog.getWindow().getDecorView().findViewById(resID);
                        if (divier != null) {
                            divier.setBackgroundColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                    }
                } else if (!isOnline()) {
                    // Offline: reverts the selection and returns, so the tracked position and the
                    // auto flag stay unchanged.
                    Toast.makeText(MyAccountActivty.this, R.string.have_to_be_connected_to_change_this, Toast.LENGTH_LONG).show();
                    publicNumbersSpinner.setSelection(lastPublicSpinnerPostion);
                    return;
                }
                // The accepted or ignored selection becomes the baseline, and later calls count as
                // user actions.
                lastPublicSpinnerPostion = position;
                autSelectPublicNumber = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


}
