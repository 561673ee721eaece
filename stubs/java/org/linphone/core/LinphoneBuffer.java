// Stands in for the Linphone SDK's LinphoneBuffer (only named in listener signatures).
package org.linphone.core;

public class LinphoneBuffer {
}
