// Stands in for the Linphone SDK's LinphoneAuthInfo: the credentials of one SIP account.
package org.linphone.core;

public class LinphoneAuthInfo {
	final String username;
	final String password;
	final String domain;

	LinphoneAuthInfo(String username, String password, String domain) {
		this.username = username;
		this.password = password;
		this.domain = domain;
	}
}
