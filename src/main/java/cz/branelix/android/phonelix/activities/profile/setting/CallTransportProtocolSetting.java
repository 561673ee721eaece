/*
 * Lets the user pick one SIP transport protocol from three mutually exclusive switches (UDP, TCP,
 * TLS) and stores the choice as a string under TRANSPORT_PROTOCOL, defaulting to the tls string
 * resource. Tapping a row can only turn its switch on, and the checked-change listener reacts only
 * to a switch being turned on. If a PhonelixLinphoneManager instance exists, a background task
 * saves the new value, asks the manager to switch protocol and restores the old value on failure;
 * otherwise the value is only saved. setValues detaches the listeners while showing the stored
 * choice, so restoring state never saves or switches anything.
 */
package cz.branelix.android.phonelix.activities.profile.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;
import cz.branelix.android.phonelix.wp.WpServicesTask;

import org.linphone.core.LinphoneCoreException;

public class CallTransportProtocolSetting extends SettingActivitySuperClass implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Preference key whose value is the tag of the selected switch.
	 */
	public static final String TRANSPORT_PROTOCOL = "transportProtocolKey";
	private static final String TAG = "CallTransportProtocolSetting";

	private SwitchCompat switchUdp, switchTcp, switchTls;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_transport_protocol);

		getView();
		setView();
	}

	private void getView() {
		switchUdp = (SwitchCompat) findViewById(R.id.switchUdp);
		switchTcp = (SwitchCompat) findViewById(R.id.switchTcp);
		switchTls = (SwitchCompat) findViewById(R.id.switchTls);
	}

	@Override
	protected void setView() {
		super.setView();

		findViewById(R.id.udpLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(switchUdp);
			}
		});
		findViewById(R.id.tcpLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(switchTcp);
			}
		});
		findViewById(R.id.tlsLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(switchTls);
			}
		});
	}

	/**
	 * Never unchecks; turning the other switches off is left to unCheckOthers once a selection
	 * succeeds.
	 */
	private void setChecked(SwitchCompat toSwitchChecked){
		if (toSwitchChecked.isChecked()){
			return;
		}
		toSwitchChecked.setChecked(true);
	}

	@Override
	protected void setValues() {
		// Without detaching, the setChecked calls in checkSwitch would fire onCheckedChanged and
		// start a protocol switch for a value that is already stored.
		switchUdp.setOnCheckedChangeListener(null);
		switchTcp.setOnCheckedChangeListener(null);
		switchTls.setOnCheckedChangeListener(null);
		checkSwitch();
		switchUdp.setOnCheckedChangeListener(this);
		switchTcp.setOnCheckedChangeListener(this);
		switchTls.setOnCheckedChangeListener(this);

	}

	private void checkSwitch(){
		// The stored string is used as a view tag, so the lookup works only when it equals one
		// switch's tag.
		String transportProtocol = preferences.getString(CallTransportProtocolSetting.TRANSPORT_PROTOCOL, getString(R.string.tls));
		// each switch is tagged with the name of its protocol
		SwitchCompat sw = (SwitchCompat) ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0))
				.findViewWithTag(transportProtocol);
		sw.setChecked(true);
		unCheckOthers(sw);
	}

	/**
	 * Unchecking fires onCheckedChanged with false, which returns at once, so this never saves a
	 * value.
	 */
	private void unCheckOthers(CompoundButton dontUnCheck) {
		if (!this.switchUdp.equals(dontUnCheck))
			switchUdp.setChecked(false);
		if (!this.switchTcp.equals(dontUnCheck))
			switchTcp.setChecked(false);
		if (!this.switchTls.equals(dontUnCheck))
			switchTls.setChecked(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores the off events from unCheckOthers and from the failure rollback in
		// onPostExecute.
		if (!isChecked)
			return;

		// With a live manager the protocol must also be applied to the running SIP stack; without
		// one, saving the preference is enough.
		if (PhonelixLinphoneManager.getInstance() != null) {
			new OnTransportProtocolChangeTask(buttonView).execute();
		} else {
			unCheckOthers(buttonView);
			saveValue(buttonView.getTag().toString());
		}
	}

	private boolean saveValue(String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CallTransportProtocolSetting.TRANSPORT_PROTOCOL, value);
		return editor.commit();
	}


	class OnTransportProtocolChangeTask extends WpServicesTask<Void, Void, Boolean> {

		private final CompoundButton compoundButton;
		private final String tag;

		public OnTransportProtocolChangeTask(CompoundButton buttonView) {
			this.compoundButton = buttonView;
			this.tag = compoundButton.getTag().toString();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgresDialog(getString(R.string.waiting_please));
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			initWpService(CallTransportProtocolSetting.this);
			PhonelixLinphoneManager manager = PhonelixLinphoneManager.getInstance();
			boolean success;
			// Read before overwriting so a failed switch can roll back: previous UDP, user picks
			// TCP, TCP is saved, the switch throws, UDP is saved again and false is returned.
			String previous = preferences.getString(CallTransportProtocolSetting.TRANSPORT_PROTOCOL, getString(R.string.tls));
			success = saveValue(tag);
			// If the commit fails, the manager is never asked to switch.
			if (!success)
				return false;
			try {
				manager.switchTransportProtocol();
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
				saveValue(previous);
				success = false;
			}

			return success;

		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			progressDialog.dismiss();
			if (aBoolean) {
				unCheckOthers(compoundButton);
			} else {
				// The switch was just turned on, so this turns it off; the previously selected
				// switch was never unchecked and stays the selection.
				compoundButton.setChecked(!compoundButton.isChecked());
				Toast.makeText(CallTransportProtocolSetting.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
