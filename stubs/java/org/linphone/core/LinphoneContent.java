// Stands in for the Linphone SDK's LinphoneContent (a notify body).
package org.linphone.core;

public class LinphoneContent {
	private final String data;

	public LinphoneContent(String data) {
		this.data = data;
	}

	public String getDataAsString() {
		return data;
	}
}
