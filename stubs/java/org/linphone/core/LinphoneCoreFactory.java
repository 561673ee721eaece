// Stands in for the Linphone SDK's LinphoneCoreFactory: makes the stand-in core, addresses and credentials.
package org.linphone.core;

import java.io.IOException;

public class LinphoneCoreFactory {
	private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() {
		return INSTANCE;
	}

	/** The stand-in has no native log output to switch on. */
	public void setDebugMode(boolean enable, String tag) {
	}

	/** Reads the factory config, then the user config over it (linphonerc INI files; a missing file is empty). */
	public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig, Object userData, Object context) throws LinphoneCoreException, IOException {
		return new LinphoneCore(listener, userConfig, factoryConfig);
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		return new LinphoneAddress(address);
	}

	public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
		return new LinphoneAuthInfo(username, passwd, domain);
	}
}
