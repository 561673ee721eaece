// Stands in for the Linphone SDK's LinphoneInfoMessage (only named in listener signatures).
package org.linphone.core;

public class LinphoneInfoMessage {
}
