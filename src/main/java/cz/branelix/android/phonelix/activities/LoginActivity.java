package cz.branelix.android.phonelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.branelix.android.phonelix.MainActivity;
import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.custom_view.textWatcher.DisableErrorTextWatcher;
import cz.branelix.android.phonelix.other.InputValidator;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpServices;
import cz.branelix.android.phonelix.wp.WpServicesTask;

/**
 * Sign-in screen that MainActivity opens for a result when no account is stored. A good sign-in stores the account
 * with the password encrypted, returns RESULT_OK and opens the main screen anew.
 */
public class LoginActivity extends PhonelixActivty {

    private EditText txtEmail;
    private EditText txtPassword;
    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.password);
        emailInputLayout = (TextInputLayout) findViewById(R.id.emailInputLayout);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.passwordInputLayout);
        txtEmail.addTextChangedListener(new DisableErrorTextWatcher(emailInputLayout));
        txtPassword.addTextChangedListener(new DisableErrorTextWatcher(passwordInputLayout));
        PhonelixPermision.loginReuqestPermision(this);
    }

    public void login(View view) {
        final String email = txtEmail.getText().toString().trim();
        final String password = txtPassword.getText().toString();
        boolean cancel = false;
        if (TextUtils.isEmpty(password)) {
            cancel = true;
            setError(passwordInputLayout, getString(R.string.error_field_required));
        }
        if (TextUtils.isEmpty(email)) {
            cancel = true;
            setError(emailInputLayout, getString(R.string.error_field_required));
        } else if (InputValidator.checkEmailValid(email)) {
            cancel = true;
            setError(emailInputLayout, getString(R.string.error_invalid_email));
        }
        if (cancel) {
            return;
        }
        new WpServicesTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                hideKeyboard();
                progresBarShow(true);
            }

            @Override
            protected String doInBackground(Void... voids) {
                // The services signed in with the credentials keep the token for the background service.
                try {
                    wpServices = new WpServices(LoginActivity.this, email, password);
                    return null;
                } catch (Exception e) {
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                super.onPostExecute(error);
                if (isFinishing()) {
                    return;
                }
                progresBarShow(false);
                if (error == null) {
                    saveAccount(email, password);
                    setResult(RESULT_OK);
                    finish();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * The e-mail goes first into the main settings: the password's key is made from it when it is decrypted.
     */
    private void saveAccount(String email, String password) {
        getSharedPreferences(PhonelixAcountService.PROFILE, MODE_PRIVATE).edit()
                .putString(PhonelixAcountService.USER, email).apply();
        PhonelixAcountService.addAccount(this, email, PhonelixEnryption.encryptPassword(email, password));
        BackgroundService.mEmail = email;
        BackgroundService.mPassword = password;
    }

    public void startRegistration(View view) {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    public void startForgotPassword(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    private void setError(TextInputLayout layout, String error) {
        layout.setErrorEnabled(true);
        layout.setError(error);
    }

    private void progresBarShow(boolean show) {
        findViewById(R.id.loginLayout).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.progresLayout).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
