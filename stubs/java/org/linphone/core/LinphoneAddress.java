// Stands in for the Linphone SDK's LinphoneAddress: a parsed SIP address ("Name" <sip:user@host:port;transport=x>).
package org.linphone.core;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinphoneAddress {
	public enum TransportType { LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls }

	private static final Pattern SIP = Pattern.compile("(?:\"?([^\"<]*?)\"?\\s*<)?sips?:(?:([^@;>]+)@)?([^:;>]+)(?::(\\d+))?(;[^>]*)?>?");

	private final String displayName;
	private final String userName;
	final String domain;
	private final int port;
	private TransportType transport = TransportType.LinphoneTransportUdp;

	LinphoneAddress(String address) throws LinphoneCoreException {
		Matcher m = SIP.matcher(address == null ? "" : address.trim());
		if (!m.matches()) {
			throw new LinphoneCoreException("Cannot create LinphoneAdress from [" + address + "]");
		}
		displayName = m.group(1) == null || m.group(1).isEmpty() ? null : m.group(1);
		userName = m.group(2);
		domain = m.group(3);
		port = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
		String params = m.group(5) == null ? "" : m.group(5).toLowerCase(Locale.ROOT);
		if (params.contains("transport=tcp")) {
			transport = TransportType.LinphoneTransportTcp;
		} else if (params.contains("transport=tls")) {
			transport = TransportType.LinphoneTransportTls;
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setTransport(TransportType transport) {
		this.transport = transport;
	}

	public String asStringUriOnly() {
		return "sip:" + (userName == null ? "" : userName + "@") + domain + (port > 0 ? ":" + port : "")
				+ (transport == TransportType.LinphoneTransportTcp ? ";transport=tcp" : transport == TransportType.LinphoneTransportTls ? ";transport=tls" : "");
	}

	public String asString() {
		return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
	}

	@Override
	public String toString() {
		return asString();
	}
}
