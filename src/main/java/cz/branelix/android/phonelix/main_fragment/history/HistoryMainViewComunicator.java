/*
 * Lets a history page report to its host that an item was shown.
 */
package cz.branelix.android.phonelix.main_fragment.history;

public interface HistoryMainViewComunicator {

    void onItemShow(int position);
}
