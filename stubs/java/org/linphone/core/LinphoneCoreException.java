// Stands in for the Linphone SDK's LinphoneCoreException.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
	public LinphoneCoreException(String message) {
		super(message);
	}
}
