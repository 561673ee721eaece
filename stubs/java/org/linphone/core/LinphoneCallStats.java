// Stands in for the Linphone SDK's LinphoneCallStats (only named in listener signatures).
package org.linphone.core;

public class LinphoneCallStats {
}
