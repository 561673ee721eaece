/*
 * Chat settings screen with an SMS sending switch stored under SMS_ENABLE_KEY and a row that opens
 * the photo compression settings. The switch is shown on only when the SMS permission is granted
 * and the stored flag is true. Changing it saves the flag, and turning it on without the
 * permission requests it; the result of request 1001 is handed to setUserChangeChecked with the
 * grant outcome. Tapping the row toggles the switch through setUserChangeChecked as well.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.PhonelixPermision;

public class ChatSettingActivity extends SettingActivitySuperClass {

	/**
	 * Boolean preference key, read as true when absent.
	 */
	public static final String SMS_ENABLE_KEY = "smsEnable";

	private SwitchCompat sendSMSSwitch;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, leaves the switch untouched.
		if (grantResults.length > 0) {
			boolean allowed = isAllowed(grantResults);
			switch (requestCode) {
				case 1001: // SMS permission request
					onSMSRequestPermissionsResult(allowed);
					break;
			}
		}
	}

	private void onSMSRequestPermissionsResult(boolean allowed) {
		setUserChangeChecked(sendSMSSwitch, allowed);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_chat);

		getView();
		setView();
	}

	@Override
	protected void setValues() {
		setSendSMS();
		findViewById(R.id.compresImageLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPhotoCompresActivity();
			}
		});
	}

	private void startPhotoCompresActivity() {
		Intent intent = new Intent(this, PhotoCompressSettingActivity.class);
		startActivity(intent, findViewById(R.id.imgComressPhoto), getString(R.string.imageKompressSettingAnimIcon));
	}

	private void getView() {
		sendSMSSwitch = (SwitchCompat) findViewById(R.id.switchAutoStatusChange);
	}

	@Override
	public void setView() {
		super.setView();
		findViewById(R.id.sendSMSlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserChangeChecked(sendSMSSwitch, !sendSMSSwitch.isChecked());
			}
		});
	}

	private void setSendSMS() {
		// With the permission revoked the switch shows off even if the stored flag is still true;
		// the flag itself is not changed here.
		boolean sendSMS = PhonelixPermision.checkSmsPermision(this) && preferences.getBoolean(ChatSettingActivity.SMS_ENABLE_KEY, true);
		sendSMSSwitch.setChecked(sendSMS);
		// Attached after setChecked so showing the initial state neither writes the flag nor
		// requests the permission.
		sendSMSSwitch.setOnCheckedChangeListener(new OnSMSSendingChangeListeners());
		sendSMSSwitch.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}

	class OnSMSSendingChangeListeners implements CompoundButton.OnCheckedChangeListener {

		private OnSMSSendingChangeListeners() {}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The flag is written before the permission check, so turning the switch on stores
			// true while the permission request is still pending.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(ChatSettingActivity.SMS_ENABLE_KEY, isChecked);
			editor.apply();
			// Only turning the switch on needs the permission; turning it off just stores false.
			if (isChecked && !PhonelixPermision.checkSmsPermision(ChatSettingActivity.this)) {
				PhonelixPermision.requsetSMSPermision(ChatSettingActivity.this);
			}
		}
	}
}
