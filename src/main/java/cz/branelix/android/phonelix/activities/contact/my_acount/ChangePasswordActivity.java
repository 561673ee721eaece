/*
 * Lets a user change their password. A button press validates the three fields and, if the device
 * is online and all checks pass, starts a background task. That task changes the password on the
 * remote service, then stores the new password, encrypted with the user's email, in the device
 * account, and also writes it to the local database. Field errors show on the TextInputLayouts and
 * are cleared as the user types. A non-cancelable progress dialog covers the task, and on success
 * the screen closes.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.custom_view.textWatcher.DisableErrorTextWatcher;
import cz.branelix.android.phonelix.database.PhonelixDatabase;
import cz.branelix.android.phonelix.other.InputValidator;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.security.PhonelixEnryption;
import cz.branelix.android.phonelix.wp.WpServicesTask;

public class ChangePasswordActivity extends PhonelixActivty {
	private static final String TAG = "ChangePasswordActivity";


	/**
	 * Snapshots of the field texts, retaken on each button press; the background task reads
	 * oldPassword, so it must be set before changePassword runs.
	 */
	private String newPassword, newPassword2, oldPassword;
	private TextInputEditText  txtNewPassword, txtNewPassword2, txtOldPassword;
	private TextInputLayout oldPasswordLayout, newPasswordLayout, newPassword2Layout;
	private ProgressDialog progressDialog;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// getView must run first, because setView attaches listeners to the views it looks up.
		getView();
		setView();
	}

	private void getView() {
		txtOldPassword = (TextInputEditText) findViewById(R.id.oldPassword);
		txtNewPassword = (TextInputEditText) findViewById(R.id.newPassword);
		txtNewPassword2 = (TextInputEditText) findViewById(R.id.newPassword2);

		oldPasswordLayout = (TextInputLayout) findViewById(R.id.oldPasswordLayout);
		newPasswordLayout = (TextInputLayout) findViewById(R.id.newPasswordLayout);
		newPassword2Layout = (TextInputLayout) findViewById(R.id.newPassword2Layout);
	}


	private void setView() {
		setToolbar();

		txtOldPassword.addTextChangedListener(new DisableErrorTextWatcher(oldPasswordLayout));
		txtNewPassword.addTextChangedListener(new DisableErrorTextWatcher(newPasswordLayout));
		txtNewPassword2.addTextChangedListener(new DisableErrorTextWatcher(newPassword2Layout));

		findViewById(R.id.changePasswordBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassordReqest();
			}
		});




	}

	private void changePassordReqest() {
		boolean cancel = false;
		// When offline only a toast is shown; no field is validated or marked.
		if(!isOnline()){
			Toast.makeText(this, R.string.have_to_be_connected_to_change_password, Toast.LENGTH_LONG).show();
		}
		else{
			// Clears errors left from a previous attempt so only the current problems are shown.
			unSetError(oldPasswordLayout);
			unSetError(newPasswordLayout);
			unSetError(newPassword2Layout);

			oldPassword = txtOldPassword.getText().toString();
			newPassword = txtNewPassword.getText().toString();
			newPassword2 = txtNewPassword2.getText().toString();

			// A true result from checkPassword is treated as a rejected password; the empty check
			// after it runs later, so an empty field ends up showing "required" instead of the
			// format message.
			if(InputValidator.checkPassword(newPassword2)){
				setError(newPassword2Layout, getString(R.string.password_has_to_contains_number_and_up_and_low_char));
				cancel = true;
			}
			if(TextUtils.isEmpty(newPassword2)){
				setError(newPassword2Layout, getString(R.string.error_field_required));
				cancel = true;
			}
			if(InputValidator.checkPassword(newPassword)){
				setError(newPasswordLayout, getString(R.string.password_has_to_contains_number_and_up_and_low_char));
				cancel = true;
			}
			if(TextUtils.isEmpty(newPassword)){
				setError(newPasswordLayout, getString(R.string.error_field_required));
				cancel = true;
			}
			else if(!newPassword.equals(newPassword2)){
				// A mismatch is reported only if no earlier check failed, e.g. two valid but
				// different new passwords; the old-password check runs afterwards, so both errors
				// can appear together.
				if(!cancel){
					setError(newPassword2Layout, getString(R.string.password_not_match));
					cancel = true;
				}


			}
			if (TextUtils.isEmpty(oldPassword)) {
				setError(oldPasswordLayout, getString(R.string.error_field_required));
				cancel = true;
			}

			if(!cancel){
				changePassword(newPassword);
			}
		}


	}

	private void changePassword(final String newPassword) {
		new WpServicesTask<String, Void, Boolean>(){
			String error = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgresDialog();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Runs off the UI thread with the new password as params[0].
				initWpService(ChangePasswordActivity.this);
				String newPassword = params[0];
				Boolean answer = false;

				try {
					// The steps run in order and any exception skips the rest and yields false, so
					// the local account and database are touched only after the remote change
					// returns.
					wpServices.changePassword(oldPassword, newPassword);
					String newEncryptedPassword = PhonelixEnryption.encryptPassword(PhonelixAcountService.getUserEmail(ChangePasswordActivity.this), newPassword);
					setNewPasswordForAccount(newEncryptedPassword);
					PhonelixDatabase.changePassword(ChangePasswordActivity.this, newPassword);
					answer = true;
				}catch (Exception e){
					// If the exception has no message, error stays null and onPostExecute falls
					// back to the generic failure toast.
					error = e.getMessage();
					Log.e(TAG, "change password error", e);
				}
				return answer;
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				dismissProgresDialog();

				if(aBoolean){
					Toast.makeText(ChangePasswordActivity.this, R.string.password_has_been_changed, Toast.LENGTH_SHORT).show();
					finish();
				}
				else if(error != null){
					Toast.makeText(ChangePasswordActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(ChangePasswordActivity.this, R.string.change_password_error, Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPassword);
	}

	/**
	 * Called from the background task; it replaces the device account by deleting it and re-adding
	 * it under the same email, and does nothing when no account exists.
	 */
	private void setNewPasswordForAccount(String newPassowrd) {
		if(PhonelixAcountService.accountExist(this)){
			String email = PhonelixAcountService.getUserEmail(this);
			PhonelixAcountService.deleteAccount(this);
			PhonelixAcountService.addAccount(this, email, newPassowrd);
		}
	}

	private void setError(TextInputLayout layout, String error){
		layout.setErrorEnabled(true);
		layout.setError(error);
	}

	private void unSetError(TextInputLayout layout){
		layout.setError(null);
		layout.setErrorEnabled(false);
	}

	private void showProgresDialog(){
		progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.DialogTheme));
		progressDialog.setTitle(R.string.waiting_please);
		progressDialog.setMessage(getString(R.string.changing_password));
		// Both flags keep the dialog up until onPostExecute dismisses it, so the user cannot start
		// a second request meanwhile.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void dismissProgresDialog(){
		// Relies on showProgresDialog having created the dialog in onPreExecute.
		progressDialog.dismiss();
	}
}
