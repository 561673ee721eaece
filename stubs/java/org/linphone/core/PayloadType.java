// Stands in for the Linphone SDK's PayloadType: a codec read from the linphonerc config.
package org.linphone.core;

public class PayloadType {
	final String section;
	private final String mime;
	private final int rate;
	boolean enabled;

	PayloadType(String section, String mime, int rate, boolean enabled) {
		this.section = section;
		this.mime = mime;
		this.rate = rate;
		this.enabled = enabled;
	}

	public String getMime() {
		return mime;
	}

	public int getRate() {
		return rate;
	}

	@Override
	public String toString() {
		return mime + "/" + rate;
	}
}
