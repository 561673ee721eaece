// Stands in for the Linphone SDK's LinphoneEvent (only named in listener signatures).
package org.linphone.core;

public class LinphoneEvent {
}
