/*
 * Lets the user request a password reset by email. sendResetEmail checks the typed text locally
 * and shows an error on the input layout when it is empty or has no '@'. Otherwise it runs the
 * reset request on a WpServicesTask in the background. The form is hidden behind a progress layout
 * while the request runs, and the outcome, either the success text or the exception message, is
 * shown as a long toast.
 */
package cz.branelix.android.phonelix.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.custom_view.textWatcher.DisableErrorTextWatcher;
import cz.branelix.android.phonelix.wp.WpServicesTask;

public class ForgotPasswordActivity extends PhonelixActivty {

    private EditText txtEmail;
    private TextInputLayout emailInputLayout;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes the screen with a left-slide animation; returning true
                // marks every menu item as handled.
                supportFinishAfterTransition();
                overridePendingTransition(R.animator.set_control_left_in, R.animator.set_control_left_out);
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The email field uses the txtTitle view id from the layout.
        txtEmail = (EditText) findViewById(R.id.txtTitle);
        emailInputLayout = (TextInputLayout) findViewById(R.id.emailInputLayout);
        txtEmail.addTextChangedListener(new DisableErrorTextWatcher(emailInputLayout));
        setToolbar();
    }

    /**
     * Public and taking a View so that a layout can bind it as a click handler; the view itself is
     * not used.
     */
    public void sendResetEmail(final View view) {
        String email = txtEmail.getEditableText().toString();
        if (TextUtils.isEmpty(email)) {
            emailInputLayout.setErrorEnabled(true);
            emailInputLayout.setError(getString(R.string.error_field_required));
        } else if (!email.contains("@")) {
            emailInputLayout.setErrorEnabled(true);
            emailInputLayout.setError(getString(R.string.error_invalid_email));
        } else {
            new WpServicesTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ForgotPasswordActivity.this.hideKeyboard();
                    ForgotPasswordActivity.this.progresBarShow(true);
                }

                @Override
                protected String doInBackground(String... email) {
                    // Called on the worker thread before wpServices is used for the reset call.
                    initWpService(ForgotPasswordActivity.this);
                    String result = "";
                    try {
                        wpServices.resetPassword(email[0]);
                        result = ForgotPasswordActivity.this.getString(R.string.restore_password_sucefull);
                    } catch (Exception e) {
                        // Any failure becomes the toast text, so the exception's message is what
                        // the user sees.
                        result = e.getMessage();
                    }
                    return result;

                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Skips the UI updates when the activity is closing, since the task can finish
                    // after the user has left.
                    if (!ForgotPasswordActivity.this.isFinishing()) {
                        ForgotPasswordActivity.this.progresBarShow(false);
                        Toast.makeText(ForgotPasswordActivity.this, result, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute(email);
        }

    }

    /**
     * Swaps visibility between the form and the progress layout; INVISIBLE keeps both in the
     * layout, so the screen does not shift.
     */
    private void progresBarShow(boolean show) {
        if (show) {
            findViewById(R.id.resetPasswordLayout).setVisibility(View.INVISIBLE);
            // The progress layout id comes from the com.phonelix.android R class, not from this
            // package's R.
            findViewById(com.phonelix.android.R.id.progresLayout).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.resetPasswordLayout).setVisibility(View.VISIBLE);
            findViewById(com.phonelix.android.R.id.progresLayout).setVisibility(View.INVISIBLE);

        }
    }
}
