// Stands in for the Linphone SDK's LinphoneFriendList (only named in listener signatures).
package org.linphone.core;

public class LinphoneFriendList {
}
