package cz.branelix.android.phonelix.chat.background.load_data;

/**
 * Thrown by chceckNewMsg before the first load, during a page load or when no rows are new.
 */
public class NoNewDataAvaibleException extends Exception {

    public NoNewDataAvaibleException(String detailMessage) {
        super(detailMessage);
    }
}
