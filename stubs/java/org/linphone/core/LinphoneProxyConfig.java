// Stands in for the Linphone SDK's LinphoneProxyConfig: one SIP account the core registers.
package org.linphone.core;

public class LinphoneProxyConfig {
	LinphoneCore core;
	private LinphoneAddress address;
	private String proxy;
	private int expires;
	private boolean register;
	private boolean avpf;
	private boolean publish;
	LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

	public LinphoneProxyConfig edit() {
		return this;
	}

	/** Applies the edit: the core registers or unregisters the account. */
	public void done() {
		if (core != null) {
			core.register(this);
		}
	}

	public LinphoneProxyConfig enableRegister(boolean enable) {
		register = enable;
		return this;
	}

	public boolean registerEnabled() {
		return register;
	}

	public LinphoneAddress getAddress() {
		return address;
	}

	public void setAddress(LinphoneAddress address) {
		this.address = address;
	}

	public void setIdentity(String identity) throws LinphoneCoreException {
		address = new LinphoneAddress(identity);
	}

	public String getIdentity() {
		return address == null ? null : address.asString();
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setExpires(int seconds) {
		expires = seconds;
	}

	public void enableAvpf(boolean enable) {
		avpf = enable;
	}

	public void enablePublish(boolean enable) {
		publish = enable;
	}

	public boolean isRegistered() {
		return state == LinphoneCore.RegistrationState.RegistrationOk;
	}

	public LinphoneCore.RegistrationState getState() {
		return state;
	}

	@Override
	public String toString() {
		return "LinphoneProxyConfig " + getIdentity() + " via " + proxy + " " + state;
	}
}
