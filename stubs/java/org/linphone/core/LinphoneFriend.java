// Stands in for the Linphone SDK's LinphoneFriend (only named in listener signatures).
package org.linphone.core;

public class LinphoneFriend {
}
