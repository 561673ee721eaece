/*
 * Checked exception thrown by checkRosterLoad when the roster is connected but not yet loaded.
 */
package cz.branelix.android.phonelix.chat.background.roster;

public class PhonelixRosterNotLoadException extends Exception{
}
