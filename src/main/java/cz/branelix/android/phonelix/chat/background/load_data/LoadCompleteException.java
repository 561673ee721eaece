package cz.branelix.android.phonelix.chat.background.load_data;

/**
 * This exception throws when load everything
 */
@SuppressWarnings("WeakerAccess")
public class LoadCompleteException extends Exception {
}
