/*
 * Drives a user sign-up screen that collects personal details, optional company details and a
 * phone number confirmed by SMS, and then submits them as a SignUpForm. The layout's click
 * handlers call getIc, sendConfigSMS, requestRegistration and showTradeTerms, and the radio group
 * switches between private and company mode. Each network call runs in a WpServicesTask; its
 * background step fills the shared wpServices field and its post step updates the views. The flow
 * is: send the SMS, type the received code, then submit. Submission first reads and validates the
 * fields into the String fields, and only then does registration() build the form from them.
 */
package cz.branelix.android.phonelix.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.custom_view.textWatcher.PasswordTextWatcher;
import cz.branelix.android.phonelix.other.InputValidator;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.wp.WpServicesTask;
import cz.branelix.phonelix.signup.AresCompany;
import cz.branelix.phonelix.signup.SignUpForm;

import org.springframework.http.HttpStatus;
import android.support.v4.os.OperationCanceledException;

public class RegistrationActivity extends PhonelixActivty {
    private static final String TAG = "RegistrationActivity";
    /**
     * Input views bound once in onCreate; the matching String fields below hold the text read from
     * them at the last lookup, SMS request or submit.
     */
    EditText phoneNumberTXT, smsCodeTXT, icTXT, dicTXT, factoryNameTXT, cityTXT, streetTXT, pscTXT, nameTXT, lastNameTXT, emailTXT, passwordTXT, password2TXT;
    TextInputLayout passwordText1, passwordText2;
    /**
     * smsOverena becomes true once the SMS request succeeds, which makes the SMS code mandatory on
     * submit; firma mirrors the radio choice and decides whether company fields are read and
     * validated.
     */
    boolean smsOverena, firma = false;
    LinearLayout firmaView;
    AppBarLayout appbar;
    /**
     * Values copied from the inputs for registration() to send. phoneNumber is set only by
     * sendConfigSMS, so the form carries the number captured when the SMS was requested, or null
     * if it never was; dealerCode is never assigned here.
     */
    String ic = null, dic = null, dealerCode = null, factoryName = null, city = null, street = null,
            psc = null, name = null, lastName = null, email = null, password = null, password2 = null,
            phoneNumber = null, smsCode = null;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the toolbar home button acts, closing the
        // screen with a slide-out animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.animator.set_control_left_in, R.animator.set_control_left_out);
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_registration);
        this.setToolbar();
        firmaView = (LinearLayout) this.findViewById(R.id.firmaView);
        icTXT = (EditText) this.findViewById(R.id.ic);
        dicTXT = (EditText) this.findViewById(R.id.dic);
        factoryNameTXT = (EditText) this.findViewById(R.id.factoryName);
        cityTXT = (EditText) this.findViewById(R.id.city);
        streetTXT = (EditText) this.findViewById(R.id.street);
        pscTXT = (EditText) this.findViewById(R.id.psc);
        nameTXT = (EditText) this.findViewById(R.id.txtTitle);

        lastNameTXT = (EditText) this.findViewById(R.id.lastName);
        emailTXT = (EditText) this.findViewById(R.id.txtEmail);
        passwordTXT = (EditText) this.findViewById(R.id.password);
        password2TXT = (EditText) this.findViewById(R.id.password2);
        phoneNumberTXT = (EditText) this.findViewById(R.id.mobilNumber);
        smsCodeTXT = (EditText) this.findViewById(R.id.smsCode);
        passwordText1 = (TextInputLayout) this.findViewById(R.id.passwordTextInput1);
        passwordText2 = (TextInputLayout) this.findViewById(R.id.passwordTextInput2);
        appbar = (AppBarLayout) this.findViewById(R.id.appbar);
        RadioGroup radio = (RadioGroup) findViewById(R.id.group);

        // Keeps firma and the company section's visibility in step, so a private registration
        // hides the company inputs entirely.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == findViewById(R.id.radoiBtnOsoba).getId()) {
                    firma = false;
                    firmaView.setVisibility(View.GONE);

                } else if (checkedId == findViewById(R.id.radoiBtnFirma).getId()) {
                    firma = true;
                    firmaView.setVisibility(View.VISIBLE);

                }
            }
        });

        // Each password field gets its own watcher bound to its wrapping TextInputLayout.
        passwordTXT.addTextChangedListener(new PasswordTextWatcher(passwordText1));
        password2TXT.addTextChangedListener(new PasswordTextWatcher(passwordText2));
    }

    /**
     * Shows an info dialog about the phone number field.
     */
    public void showPhoneNumberInfo(View v) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(RegistrationActivity.this);
        builder2.setTitle(R.string.info);
        builder2.setMessage(getString(R.string.phone_number_info))
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }

                        });
        AlertDialog info = builder2.create();
        // These calls on the created dialog come after the builder's setCancelable(false), so the
        // dialog can still be dismissed by back or by tapping outside.
        info.setCancelable(true);
        info.setCanceledOnTouchOutside(true);
        // The message view exists only after show(), so its gravity is centred afterwards.
        info.show();
        ((TextView) info.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    /**
     * Looks up company data for the typed IČ and fills the DIČ, name, city, street and postal-code
     * fields with the result.
     */
    public void getIc(View v) {
        if (!PhonelixNetworkStatus.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Toast.makeText(this, getString(R.string.internet_is_unavaible), Toast.LENGTH_SHORT).show();
        } else {
            ic = icTXT.getText().toString();
            if (TextUtils.isEmpty(ic)) {
                setError(icTXT, getString(R.string.error_field_required));
            } else {
                new WpServicesTask<String, Void, AresCompany>() {
                    // Exception message from the background lookup, shown on the IČ field when no
                    // company comes back.
                    String error;

                    // Hides the soft keyboard so it does not cover the progress layout.
                    private void hideKeyBoard() {
                        View view = RegistrationActivity.this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        hideKeyBoard();
                        progresBarShow(true, getString(R.string.get_information_about_ic));

                    }

                    @Override
                    protected AresCompany doInBackground(String... params) {
                        // The service is initialised on the background thread before its first use
                        // in this task.
                        initWpService(RegistrationActivity.this);
                        AresCompany ic = null;
                        try {
                            ic = wpServices.getIcInformation(params[0]);

                        } catch (Exception e) {
                            error = e.getMessage();
                        }
                        return ic;
                    }

                    @Override
                    protected void onPostExecute(AresCompany result) {
                        super.onPostExecute(result);
                        progresBarShow(false, null);
                        // A null result means the lookup threw or found nothing; the stored
                        // message, which may be null, is shown on the IČ input.
                        if (result != null) {
                            dicTXT.setText(result.getDic());
                            factoryNameTXT.setText(result.getName());
                            cityTXT.setText(result.getCity());
                            streetTXT.setText(result.getStreet());
                            pscTXT.setText(result.getPostalCode());
                        } else {
                            setError(icTXT, error);
                        }
                    }
                }.execute(ic);
            }
        }
    }

    /**
     * Requests a registration SMS for the typed number, swapping the send button for a progress
     * bar while the request runs.
     */
    public void sendConfigSMS(View v) {
        if (!PhonelixNetworkStatus.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Toast.makeText(this, getString(R.string.internet_is_unavaible), Toast.LENGTH_SHORT).show();
        } else {
            phoneNumber = phoneNumberTXT.getText().toString();

            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumberTXT.setError(getString(R.string.error_field_required));
                phoneNumberTXT.requestFocus();
            } else {
                findViewById(R.id.sendSms).setVisibility(View.GONE);
                findViewById(R.id.progresSMSbar).setVisibility(View.VISIBLE);
                new WpServicesTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        initWpService(RegistrationActivity.this);
                        String result;
                        try {
                            wpServices.sendRegistrationSMS(params[0]);
                            smsOverena = true;
                            result = getString(R.string.sms_send);
                        } catch (Exception e) {
                            result = e.getMessage();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);

                        findViewById(R.id.progresSMSbar).setVisibility(View.GONE);
                        // On success the code input appears and the number is locked so it cannot
                        // differ from the one the code was sent to; on failure the send button
                        // comes back for a retry.
                        if (getString(R.string.sms_send).equals(result)) {
                            smsCodeTXT.setVisibility(View.VISIBLE);
                            phoneNumberTXT.setEnabled(false);
                        } else {
                            findViewById(R.id.sendSms).setVisibility(View.VISIBLE);
                        }
                        // The outcome text is toasted in both cases; the empty-string prefix turns
                        // a null exception message into the text "null".
                        Toast.makeText(RegistrationActivity.this, "" + result, Toast.LENGTH_LONG).show();


                    }
                }.execute(phoneNumber);
            }
        }
    }

    /**
     * Marks a field with the error icon and message and moves focus to it.
     */
    private void setError(EditText editText, String error) {
        Drawable errorDrawable = ContextCompat.getDrawable(this, R.drawable.error);
        // The drawable gets bounds of its own intrinsic size before it is passed to setError,
        // which does not size it.
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
        editText.setError(error, errorDrawable);
        editText.requestFocus();
    }

    /**
     * Validates every input and, when all pass and the trade terms are accepted, calls
     * registration(); otherwise errors are shown and nothing is sent.
     */
    public void requestRegistration(View v) {
        if (!PhonelixNetworkStatus.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Toast.makeText(this, getString(R.string.internet_is_unavaible), Toast.LENGTH_SHORT).show();
            return;
        } else {

            boolean cancel = false;
            // Each failing check overwrites focusView, so focus ends on the failing field checked
            // last. Checks run from the SMS code up through passwords, email and names to the
            // company fields, so if both email and IČ are empty, focus lands on IČ.
            View focusView = null;

            // Company fields are read only in company mode. Otherwise they are cleared, so a
            // private registration sends no company data.
            if (firma) {
                icTXT.setError(null);
                dicTXT.setError(null);
                factoryNameTXT.setError(null);
                cityTXT.setError(null);
                streetTXT.setError(null);
                pscTXT.setError(null);
                ic = icTXT.getText().toString();
                dic = dicTXT.getText().toString();
                factoryName = factoryNameTXT.getText().toString();
                city = cityTXT.getText().toString();
                street = streetTXT.getText().toString();
                psc = pscTXT.getText().toString();

            } else {
                ic = dic = factoryName = city = street = psc = null;
            }

            nameTXT.setError(null);
            lastNameTXT.setError(null);
            emailTXT.setError(null);
            passwordTXT.setError(null);
            password2TXT.setError(null);
            phoneNumberTXT.setError(null);
            smsCodeTXT.setError(null);
            name = nameTXT.getText().toString();
            lastName = lastNameTXT.getText().toString();
            email = emailTXT.getText().toString();
            password = passwordTXT.getText().toString();
            password2 = password2TXT.getText().toString();
            smsCode = smsCodeTXT.getText().toString();
            // The SMS code is required only after an SMS was sent successfully; before that an
            // empty code passes.
            if (TextUtils.isEmpty(smsCode) && smsOverena) {
                cancel = true;
                focusView = smsCodeTXT;
                setError(smsCodeTXT, getString(R.string.put_your_code_from_sms));
            }
            // The second password is checked before the first, so when both fail the first field
            // gets the focus.
            if (TextUtils.isEmpty(password2)) {
                cancel = true;
                focusView = password2TXT;
                setPasswordError(passwordText2, password2TXT, getString(R.string.error_field_required));
            }
            // check password
            else if (InputValidator.checkPassword(password2)) {
                cancel = true;
                focusView = password2TXT;
                setPasswordError(passwordText2, password2TXT, getString(R.string.password_has_to_contains_number_and_up_and_low_char));
            }

            if (TextUtils.isEmpty(password)) {
                cancel = true;
                focusView = passwordTXT;
                setPasswordError(passwordText1, passwordTXT, getString(R.string.error_field_required));
            }
            // check password
            else if (InputValidator.checkPassword(password)) {
                cancel = true;
                focusView = passwordTXT;
                setPasswordError(passwordText1, passwordTXT, getString(R.string.password_has_to_contains_number_and_up_and_low_char));
            }
            // Equality is compared only when no earlier check failed, so a mismatch is reported
            // alone, on both fields, and never on top of an empty or rejected password or a
            // missing SMS code.
            if (!password.equals(password2) && cancel == false) {
                cancel = true;
                focusView = passwordTXT;
                setPasswordError(passwordText1, passwordTXT, getString(R.string.password_not_match));
                setPasswordError(passwordText2, password2TXT, getString(R.string.password_not_match));
            }
            if (TextUtils.isEmpty(email)) {
                cancel = true;
                focusView = emailTXT;
                setError(emailTXT, getString(R.string.error_field_required));

            } else if (!email.contains("@")) {
                cancel = true;
                focusView = emailTXT;
                setError(emailTXT, getString(R.string.error_invalid_email));
            }
            //check badChars
            else if (InputValidator.checkEmailValid(email)) {
                cancel = true;
                focusView = emailTXT;
                setError(emailTXT, getString(R.string.email_constains_bad_char));
            }
            if (TextUtils.isEmpty(lastName)) {
                cancel = true;
                focusView = lastNameTXT;
                setError(lastNameTXT, getString(R.string.error_field_required));

            }
            if (TextUtils.isEmpty(name)) {
                cancel = true;
                focusView = nameTXT;
                setError(nameTXT, getString(R.string.error_field_required));

            }
            // Company fields are required only in company mode; in private mode they were set to
            // null above and are sent that way.
            if (firma) {
                if (TextUtils.isEmpty(psc)) {
                    cancel = true;
                    focusView = pscTXT;
                    setError(pscTXT, getString(R.string.error_field_required));

                }
                if (TextUtils.isEmpty(street)) {
                    cancel = true;
                    focusView = streetTXT;
                    setError(streetTXT, getString(R.string.error_field_required));

                }
                if (TextUtils.isEmpty(city)) {
                    cancel = true;
                    focusView = cityTXT;
                    setError(cityTXT, getString(R.string.error_field_required));

                }
                if (TextUtils.isEmpty(factoryName)) {
                    cancel = true;
                    focusView = factoryNameTXT;
                    setError(factoryNameTXT, getString(R.string.error_field_required));

                }
                if (TextUtils.isEmpty(dic)) {
                    cancel = true;
                    focusView = dicTXT;
                    setError(dicTXT, getString(R.string.error_field_required));

                }
                if (TextUtils.isEmpty(ic)) {
                    cancel = true;
                    focusView = icTXT;
                    setError(icTXT, getString(R.string.error_field_required));

                }

            }
            if (cancel) {
                focusView.requestFocus();
            } else {
                // The terms checkbox is checked only after all fields pass, so a form with errors
                // never shows the terms toast.
                CheckBox tradCheckbox = (CheckBox) findViewById(R.id.tradeTermCheckBox);
                if (tradCheckbox.isChecked()) registration();
                else
                    Toast.makeText(this, R.string.has_to_agreed_with_trade_terms, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Puts an error on a password input. The visibility toggle is turned off right away and again
     * in a runnable posted to the layout, and the error text is set only inside that runnable,
     * after the current pass of the view's message queue.
     */
    private void setPasswordError(final TextInputLayout passwordInput, final EditText editText, final String error) {
        passwordInput.setPasswordVisibilityToggleEnabled(false);
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                passwordInput.setPasswordVisibilityToggleEnabled(false);
                editText.setError(error);
            }
        });
    }

    /**
     * Builds the sign-up request from the field snapshots taken by requestRegistration and
     * sendConfigSMS and submits it in the background. Terms agreement is always sent as true,
     * because this method is reached only after the checkbox was checked.
     */
    private void registration() {
        final SignUpForm signUpForm = new SignUpForm();
        signUpForm.setIco(ic);
        signUpForm.setDic(dic);
        signUpForm.setDealerCode(dealerCode);
        signUpForm.setCompanyName(factoryName);
        signUpForm.setCompanyCity(city);
        signUpForm.setCompanyStreet(street);
        signUpForm.setCompanyPostalCode(psc);
        signUpForm.setFirstName(name);
        signUpForm.setLastName(lastName);
        signUpForm.setEmail(email);
        signUpForm.setPassword(password);
        signUpForm.setPhoneNumber(phoneNumber);
        signUpForm.setSmsCode(smsCode);
        signUpForm.setTosAgreement(true);
        new WpServicesTask<SignUpForm, Void, String>() {
            // registrationSucces starts true for each run and is cleared by either catch; badEmail
            // is set only by the 409 branch and routes the message to the email field.
            boolean registrationSucces, badEmail;

            @Override
            protected String doInBackground(SignUpForm... params) {


                registrationSucces = true;
                initWpService(RegistrationActivity.this);
                String result;
                try {

                    result = wpServices.registration(params[0]);
                } catch (OperationCanceledException e) {
                    // 409 means the e-mail is already registered
                    badEmail = true;
                    registrationSucces = false;
                    result = e.getMessage();
                } catch (Exception e) {
                    // Any other failure is logged and its message toasted, and the screen stays
                    // open so the user can correct it and resubmit.
                    Log.e("egistrationActivty", "registrerion error", e);
                    registrationSucces = false;
                    result = e.getMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progresBarShow(false, null);
                if (badEmail) {
                    setError(emailTXT, result);
                } else {
                    Toast.makeText(RegistrationActivity.this, result, Toast.LENGTH_LONG).show();

                }
                // The screen is closed only after a successful registration, once the server's
                // message has been toasted.
                if (registrationSucces)
                    RegistrationActivity.this.finish();
            }
        }.execute(signUpForm);

    }

    /**
     * Swaps the form and app bar for the progress layout with the given message, or restores them;
     * msg is used only when showing.
     */
    private void progresBarShow(boolean show, @Nullable String msg) {
        TextView msgTXT = (TextView) findViewById(R.id.txtMsg);
        if (show) {
            msgTXT.setText(msg);
            // INVISIBLE rather than GONE keeps the form's layout space while the progress layout
            // is displayed.
            findViewById(R.id.scrol).setVisibility(View.INVISIBLE);
            appbar.setVisibility(View.INVISIBLE);
            findViewById(com.phonelix.android.R.id.progresLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.scrol).setVisibility(View.VISIBLE);
            appbar.setVisibility(View.VISIBLE);
            findViewById(com.phonelix.android.R.id.progresLayout).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Opens the trade-terms link from string resources in whatever app handles ACTION_VIEW for
     * that URI.
     */
    public void showTradeTerms(View v) {
        String url = getString(R.string.trade_conditions_link);
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
        intentBrowser.setData(Uri.parse(url));
        startActivity(intentBrowser);
    }
}
