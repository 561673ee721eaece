/*
 * Checked exception type with no fields or messages of its own.
 */
package cz.branelix.android.phonelix.chat.background.history;

public class HistorySynchFailedException extends Exception {
}
