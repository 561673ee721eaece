/*
 * Callbacks for a status change of one email, or for chat going offline.
 */
package cz.branelix.android.phonelix.chat.background.user_status;

public interface UserStatusChangeListeners {
	void onStatusChange(String emailFromJid);
	void onStatusOffline();
}
