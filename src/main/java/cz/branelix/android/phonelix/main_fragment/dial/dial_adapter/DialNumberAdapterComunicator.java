/*
 * Reports a tapped contact and supplies the current search number.
 */
package cz.branelix.android.phonelix.main_fragment.dial.dial_adapter;

public interface DialNumberAdapterComunicator {

    void onItemClick(DialContactUser dialContactUser);

    String getSearchNumber();

}
