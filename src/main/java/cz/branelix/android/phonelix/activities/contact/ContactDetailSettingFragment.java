/*
 * Shows the user's sip number and public clip number in two spinners and lets the user change
 * either one on the server. Each resume, and each status change reported through AppStatus, starts
 * two independent background loads on the thread pool. One fetches the sip number list; the other
 * fetches the clip state, the clip number and the clip list for the current sip number. Chosen
 * positions are saved in a SharedPreferences file named after the user's email. A pick by the user
 * runs a background task behind a non-cancelable progress dialog, and three rows open the tariff,
 * call stats and password activities.
 */
package cz.branelix.android.phonelix.activities.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.contact.my_acount.ChangePasswordActivity;
import cz.branelix.android.phonelix.activities.contact.my_acount.TarifActivity;
import cz.branelix.android.phonelix.activities.contact.my_acount.call_stats.CallStatsActivity;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.main_fragment.FragmentLoadTask;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.phonelix.sip.SecurityProtocol;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailSettingFragment extends PhonelixFragment implements BackgroundComunicator {
    private static final String TAG = "ContactDetailSettingFragment";
    private Spinner sipPhoneSpinner;
    private Spinner publicNumbersSpinner;

    private ProgressDialog progressDialog;
    /**
     * Null until the first successful load; the pre-execute steps use null to decide whether to
     * show the loading text.
     */
    private ArrayList<String> clipNumbers;
    private ArrayList<String> sipNumbers;

    /**
     * Positions last accepted by each listener; a pick equal to these is ignored, and they are
     * restored when a change is refused offline or fails.
     */
    private int lastPublicSpinnerPostion, lastSipSpinnerPosition;
    /**
     * Set true just before the code itself sets a selection, so the listener's next callback
     * records the position without calling the server; the listener then clears it.
     */
    private boolean autSelectSipNumber;
    private boolean autSelectPublicNumber;
    /**
     * Stays false until a clip load reports otherwise, so the spinner shows only the selected
     * number and the "unavailable" text until then.
     */
    private boolean isClipActive;
    /**
     * Has three states: null means not loaded or not set, "" means the number is hidden, and any
     * other value is the number to select in the spinner.
     */
    private String selectedClipNumber;

    private TextView txtSipNumberInfor;
    private TextView txtClipNumbeInfo;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are cached in fields here; setView runs later from onViewCreated, once they exist.
        final View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);

        txtSipNumberInfor = (TextView) rootView.findViewById(R.id.txtSipNumberInfo);
        txtClipNumbeInfo = (TextView) rootView.findViewById(R.id.txtClipNumberInfo);
        sipPhoneSpinner = (Spinner) rootView.findViewById(R.id.sipNumbersSpinner);
        publicNumbersSpinner = (Spinner) rootView.findViewById(R.id.publicNumberSpinner);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed, paired with removeListener in onPause; onStatusChange
        // reloads both spinners.
        AppStatus.addListener(this);
        // Every resume reloads both lists from the server, even when they were already loaded.
        setValues();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppStatus.removeListener(this);
    }

    private void setView(final View rootView) {

        // The dialog must exist before either spinner listener fires, because both call
        // progressDialog.isShowing().
        setProgresDialog();

        //until sipNumberReceived
        sipPhoneSpinner.setAdapter(null);
        publicNumbersSpinner.setAdapter(null);

        rootView.findViewById(R.id.tarifLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TarifActivity.class);
                // Uses the base class's startActivity overload, which takes the row's icon view
                // and a string resource besides the intent.
                startActivity(intent, rootView.findViewById(R.id.imgTarifIcon), getString(R.string.tarifAnimIcon));
            }
        });

        rootView.findViewById(R.id.callStatsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallStatsActivity.class);
                startActivity(intent, rootView.findViewById(R.id.imgStatsIcon), getString(R.string.statsAnimIcon));
            }
        });

        rootView.findViewById(R.id.changePasswordLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangePasswordActivity.class);
                startActivity(intent, rootView.findViewById(R.id.imgChangePasswordIcon), getString(R.string.changePasswordAnimIcon));
            }
        });


    }

    private void setNumbers() {
        setSipNumbers();
        // Both loads start at once as separate tasks; the clip load does not wait for the sip
        // list.
        setPublicNumberTak();
    }

    private void setProgresDialog() {
        // Not cancelable by back or touch, so it stays until a task's post-execute dismisses it.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.DialogTheme));
        progressDialog.setTitle(R.string.waiting_please);
        progressDialog.setMessage(getString(R.string.changing_number));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void setValues() {
        // Any exception thrown while starting the loads is only logged, whether this runs from
        // onResume or from a status change.
        try {
            setNumbers();
        } catch (Exception e) {
            Log.e(TAG, "setValues error", e);
        }
    }


    private void setSipNumbers() {

        // When offline, only the info text changes; an adapter set by an earlier load stays in
        // place.
        if (isOnline()) {

            new FragmentLoadTask<Void, Void, List<String>>() {

                // Holds the exception message; it is shown in place of the list when the load
                // fails.
                String error;

                @Override
                public boolean isAdded() {
                    return ContactDetailSettingFragment.this.isAdded();
                }

                @Override
                protected void onFragmentPreExecute() {
                    super.onFragmentPreExecute();
                    // The loading text appears only before the first successful load; on a reload
                    // the old list stays usable and the text is hidden.
                    if (sipNumbers == null) {
                        txtSipNumberInfor.setVisibility(View.VISIBLE);
                        txtSipNumberInfor.setText(getString(R.string.loading));
                    } else {
                        txtSipNumberInfor.setVisibility(View.GONE);
                    }
                }

                @Override
                protected List<String> doFragmentInBackground(Void... params) {
                    initWpService(context);
                    // A null result means the service call threw, and post-execute then shows the
                    // error text.
                    List<String> sipNumbers = null;
                    try {
                        sipNumbers = wpServices.getSipPhoneNumbers();
                    } catch (Exception e) {
                        error = e.getMessage();
                    }
                    return sipNumbers;
                }

                @Override
                protected void onFragmentPostExecute(List<String> sipNumbers) {
                    super.onFragmentPostExecute(sipNumbers);
                    // The field is typed ArrayList, so the returned list is cast before being
                    // stored.
                    ContactDetailSettingFragment.this.sipNumbers = (ArrayList<String>) sipNumbers;
                    if (ContactDetailSettingFragment.this.sipNumbers != null) {
                        txtSipNumberInfor.setVisibility(View.GONE);
                        // Rebuilds the adapter and the selection listener around the new list.
                        setSipNumbers(sipNumbers);
                    } else {
                        txtSipNumberInfor.setText(error);
                        txtSipNumberInfor.setVisibility(View.VISIBLE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            txtSipNumberInfor.setText(R.string.unavailable_at_the_moment);
            txtSipNumberInfor.setVisibility(View.VISIBLE);
        }
    }


    private void setSipNumbers(final List<String> sipNumbers) {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_text_view, sipNumbers);
        sipPhoneSpinner.setAdapter(adapter);

        // Preferences mode 0 is MODE_PRIVATE, and 0 is the default when nothing is stored; for
        // example, a stored 2 with three numbers selects the third one.
        int lastSelectedServerSipPositionINsipListFromServer = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), 0).getInt("positionINsipphoneList", 0);

        lastSipSpinnerPosition = lastSelectedServerSipPositionINsipListFromServer;
        // Set before setSelection so the callback that this selection causes starts no server
        // switch.
        autSelectSipNumber = true;

        sipPhoneSpinner.setSelection(lastSelectedServerSipPositionINsipListFromServer);
        sipPhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {

                // A switch starts only for a real user pick, with no change in progress and a new
                // position. The device must be online, or the background's last server result must
                // equal the registration-failed string, so a failed registration can still be
                // switched. Example: last position 0, online, the user picks 1, and a task starts
                // for sipNumbers.get(1).
                if (!autSelectSipNumber && !progressDialog.isShowing() && lastSipSpinnerPosition != position &&
                        (isOnline() || getServerResult().equals(getString(R.string.linphone_registration_faild)))) {

                    new FragmentLoadTask<Integer, Void, Boolean>() {

                        // Shadows the listener's position parameter; set in the background step
                        // and read after it to store the new position.
                        Integer position;

                        @Override
                        public boolean isAdded() {
                            return ContactDetailSettingFragment.this.isAdded();
                        }

                        @Override
                        protected Boolean doFragmentInBackground(Integer... params) {
                            initWpService(context);
                            position = params[0];
                            // Reads the list passed to setSipNumbers and captured by this
                            // listener, not the sipNumbers field.
                            String sipNumber = sipNumbers.get(position);
                            boolean success;
                            try {
                                // The security protocol is fetched for the chosen number and
                                // passed to the Linphone manager's proxy switch; an exception from
                                // either call gives false.
                                SecurityProtocol securityProtocol = wpServices.getSipSecurity(sipNumber);
                                PhonelixLinphoneManager.getInstance().switchDefaulProxy(sipNumber, securityProtocol);
                                success = true;
                            } catch (Exception e) {
                                Log.e(TAG, "switchInteralNumber error", e);
                                success = false;
                            }
                            return success;
                        }

                        @Override
                        protected void onFragmentPostExecute(Boolean sucess) {
                            super.onFragmentPostExecute(sucess);
                            progressDialog.dismiss();

                            if (!sucess) {
                                Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();

                                // On failure the spinner goes back to the position last stored
                                // after a success, not to lastSipSpinnerPosition.
                                int lastSelectedServerSipPositionINsipListFromServer = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), 0).getInt("positionINsipphoneList", 0);

                                sipPhoneSpinner.setSelection(lastSelectedServerSipPositionINsipListFromServer);
                            } else {
                                SharedPreferences.Editor edit = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), 0).edit();
                                // Becomes the starting selection the next time the sip list is
                                // loaded.
                                edit.putInt("positionINsipphoneList", position);
                                edit.apply();

                                // reload the clip number for the newly selected sip number
                                setPublicNumberTak();
                            }
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);

                    // While the dialog shows, the isShowing checks in both listeners ignore
                    // further picks.
                    progressDialog.show();

                    // progress dialog - fix the title divider color
                    int titleDividerId = -1;

                    // Any exception while looking up or recolouring the platform's title divider
                    // is swallowed, so the dialog still shows.
                    try {
                        Resources r = progressDialog.getContext().getResources();

                        titleDividerId = r.getIdentifier("titleDivider", "id", "android");
                        if (titleDividerId != -1) {
                            View titleDivider = progressDialog.getWindow().getDecorView().findViewById(titleDividerId);
                            if (titleDivider != null) {
                                int accentColor = Color.BLACK;
                                titleDivider.setBackgroundColor(accentColor);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (!isOnline()) {
                    // Offline, the last accepted position is restored and the method returns
                    // before the flag reset below, so autSelectSipNumber keeps its value.
                    Toast.makeText(context, R.string.have_to_be_connected_to_change_this, Toast.LENGTH_LONG).show();
                    sipPhoneSpinner.setSelection(lastSipSpinnerPosition);
                    return;
                }

                // Reached for automatic callbacks, same-position picks, picks made while the
                // dialog shows, and after a switch has started. Example: the first automatic
                // callback with stored position 2 sets this to 2 and clears the flag.
                lastSipSpinnerPosition = position;
                autSelectSipNumber = false;


            }

            private String getServerResult() {
                // A static field of BackgroundService, compared above with the registration-failed
                // string.
                return BackgroundService.serverResult;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setPublicNumberTak() {
        if (isOnline()) {

            new FragmentLoadTask<Void, Void, List<String>>() {
                String error;
                // Boxed so that null can mean the isClipActive call never completed.
                Boolean loadedClipActive;
                String loadedClipNumber;
                // Separates a clip number that was loaded as null from one that was never loaded,
                // since null is also a valid loaded value.
                boolean clipNumberLoaded;

                @Override
                public boolean isAdded() {
                    return ContactDetailSettingFragment.this.isAdded();
                }

                @Override
                protected void onFragmentPreExecute() {
                    super.onFragmentPreExecute();
                    // Loading shows until both the list and the selected number are known. If both
                    // are known and a number is selected, the text is hidden. If the number is "",
                    // the view is redrawn at once from the cached values.
                    if (clipNumbers == null || selectedClipNumber == null) {

                        txtClipNumbeInfo.setVisibility(View.VISIBLE);
                        txtClipNumbeInfo.setText(getString(R.string.loading));

                    } else {
                        if (!selectedClipNumber.equals("")) {
                            txtClipNumbeInfo.setVisibility(View.GONE);
                        } else {
                            setPublicNumber();
                        }
                    }
                }

                @Override
                protected List<String> doFragmentInBackground(Void... params) {

                    initWpService(context);

                    List<String> clipNumbers = null;
                    try {

                        // These three calls run in order on a worker thread; post-execute copies
                        // the results to the fields. If one throws, the later ones are skipped and
                        // those fields keep their earlier values.
                        loadedClipActive = wpServices.isClipActive(getCurrentSipNumber());

                        loadedClipNumber = wpServices.getClipNumber(getCurrentSipNumber());
                        clipNumberLoaded = true;

                        clipNumbers = wpServices.getClipNumbers();
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground error");
                        error = e.getMessage();
                    }
                    return clipNumbers;
                }

                @Override
                protected void onFragmentPostExecute(List<String> sucess) {
                    super.onFragmentPostExecute(sucess);
                    // If the first call threw, isClipActive keeps its earlier value; the same
                    // holds for selectedClipNumber through clipNumberLoaded.
                    if (loadedClipActive != null) {
                        isClipActive = loadedClipActive;
                    }
                    if (clipNumberLoaded) {
                        selectedClipNumber = loadedClipNumber;
                    }
                    // Null whenever any of the three calls threw, because the list is fetched
                    // last.
                    clipNumbers = (ArrayList<String>) sucess;

                    // Hidden here, then shown again either by setPublicNumber or by the error
                    // branch.
                    txtClipNumbeInfo.setVisibility(View.GONE);
                    if (clipNumbers != null) {
                        setPublicNumber();
                    } else {
                        txtClipNumbeInfo.setText(error);
                        txtClipNumbeInfo.setVisibility(View.VISIBLE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            txtClipNumbeInfo.setText(R.string.unavailable_at_the_moment);
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        }
    }

    private void setPublicNumber() {

        // The branches are checked in order. Example: clip inactive with selected "X" puts a
        // one-item spinner holding "X" and shows the "unavailable" text. Active with a null
        // selection leaves the spinner unfilled.
        if (selectedClipNumber == null && clipNumbers.size() == 0) {
            // no clip numbers
            txtClipNumbeInfo.setText(R.string.no_clip_numbers);
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        } else if (!isClipActive) {

            // Double-brace initialisation builds a list holding only the selected number, or an
            // empty list when it is null.
            setPublicNumber(new ArrayList<String>() {{
                if (selectedClipNumber != null) add(selectedClipNumber);
            }});

            txtClipNumbeInfo.setText(R.string.unavailable);
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        } else if (selectedClipNumber == null) {
            txtClipNumbeInfo.setText(""); //initial state
            txtClipNumbeInfo.setVisibility(View.GONE);
        } else if (selectedClipNumber.equals("")) {
            // hiddenNumber
            txtClipNumbeInfo.setText(R.string.number_is_hidden);
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        } else {
            setPublicNumber(clipNumbers);
        }
    }

    /**
     * A null selectedClipNumber is treated like "": nothing is selected.
     */
    private void setPublicNumber(List<String> clipNumbers) {


        // Each load replaces the adapter and the listener.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(context, R.layout.spinner_text_view, clipNumbers);
        publicNumbersSpinner.setAdapter(adapter1);

        // Marks the next callback, caused by the new adapter or setSelection, as automatic.
        autSelectPublicNumber = true;

        // If the selected number is not in the list, nothing is selected here: the spinner keeps
        // its default position and its enabled state, and lastPublicSpinnerPostion is unchanged.
        // Example: list ["A","B"] with selected "B" selects 1.
        if (selectedClipNumber != null && !selectedClipNumber.equals("")) {

            // select the current clip number in the spinner
            for (int i = 0; i < clipNumbers.size(); i++) {
                if (selectedClipNumber.equals(clipNumbers.get(i))) {
                    lastPublicSpinnerPostion = i;
                    publicNumbersSpinner.setSelection(i);
                    publicNumbersSpinner.setEnabled(true);
                    txtClipNumbeInfo.setVisibility(View.GONE);
                    break;
                }
            }
        } else {
            // With no number selected, the spinner is disabled and the info text stays visible
            // with whatever text the caller set.
            publicNumbersSpinner.setEnabled(false);
            txtClipNumbeInfo.setVisibility(View.VISIBLE);
        }


        publicNumbersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Unlike the sip listener, there is no exception here for a failed registration;
                // the device must be online.
                if (!autSelectPublicNumber && !progressDialog.isShowing() && lastPublicSpinnerPostion != position && isOnline()) {
                    final String clipNumber = publicNumbersSpinner.getItemAtPosition(position).toString();
                    // Kept for rollback, because lastPublicSpinnerPostion is overwritten with the
                    // new position below before the task finishes.
                    final int previousPosition = lastPublicSpinnerPostion;

                    new FragmentLoadTask<String, Void, Boolean>() {

                        String error;

                        @Override
                        public boolean isAdded() {
                            return ContactDetailSettingFragment.this.isAdded();
                        }

                        @Override
                        protected Boolean doFragmentInBackground(String... params) {
                            initWpService(context);
                            boolean success;
                            try {
                                // Sets the clip number on the server for whatever sip number is
                                // current when the task runs.
                                wpServices.setClipNumber(getCurrentSipNumber(), params[0]);
                                success = true;
                            } catch (Exception e) {
                                error = e.getMessage();
                                success = false;
                            }
                            return success;
                        }

                        @Override
                        protected void onFragmentPostExecute(Boolean sucess) {
                            super.onFragmentPostExecute(sucess);
                            progressDialog.dismiss();
                            if (!sucess) {
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                                // Restores both the field and the visible selection to the
                                // position held before this pick.
                                lastPublicSpinnerPostion = previousPosition;
                                publicNumbersSpinner.setSelection(previousPosition);
                            } else {

                                SharedPreferences.Editor edit = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), 0).edit();
                                // Saved under its own key, separate from the sip position.
                                edit.putInt("positionINpublicphoneList", position);
                                edit.apply();
                            }
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clipNumber);

                    progressDialog.show();

                    // progress dialog - fix the title divider color
                    int titleDividerId = -1;

                    try {
                        Resources r = progressDialog.getContext().getResources();

                        titleDividerId = r.getIdentifier("titleDivider", "id", "android");
                        if (titleDividerId != -1) {
                            View titleDivider = progressDialog.getWindow().getDecorView().findViewById(titleDividerId);
                            if (titleDivider != null) {
                                int accentColor = Color.BLACK;
                                titleDivider.setBackgroundColor(accentColor);
                            }
                        }
                    } catch (Exception e) {
                    }

                } else if (!isOnline()) {
                    //ofline
                    Toast.makeText(context, R.string.have_to_be_connected_to_change_this, Toast.LENGTH_LONG).show();
                    // Offline, the last accepted position is restored, and the return skips the
                    // flag reset below.
                    publicNumbersSpinner.setSelection(lastPublicSpinnerPostion);
                    return;
                }
                // As in the sip listener, every path that does not return records the position and
                // clears the auto-select flag.
                lastPublicSpinnerPostion = position;
                autSelectPublicNumber = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onStatusChange(OnlineStatus onlineStatus, String serverResult) {
        // setValues touches views and starts tasks, so the call is posted to the activity's UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValues();
            }
        });
    }
}
