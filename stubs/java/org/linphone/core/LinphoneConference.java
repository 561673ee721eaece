// Stands in for the Linphone SDK's LinphoneConference: the calls the local user has joined.
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneConference {
	final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
}
