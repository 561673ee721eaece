// Stands in for the Linphone SDK's LinphoneChatRoom (a SIP chat peer).
package org.linphone.core;

public class LinphoneChatRoom {
	private final LinphoneAddress peer;

	public LinphoneChatRoom(LinphoneAddress peer) {
		this.peer = peer;
	}

	public LinphoneAddress getPeerAddress() {
		return peer;
	}
}
