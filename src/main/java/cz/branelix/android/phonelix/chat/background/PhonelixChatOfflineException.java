/*
 * Checked exception that carries only a message string.
 */
package cz.branelix.android.phonelix.chat.background;

public class PhonelixChatOfflineException extends Exception {
    public PhonelixChatOfflineException(String message) {
        super(message);
    }
}
