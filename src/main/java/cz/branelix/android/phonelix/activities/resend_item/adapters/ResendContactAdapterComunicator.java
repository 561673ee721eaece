/*
 * Gives resend list adapters the shared finished and in-progress id lists.
 */
package cz.branelix.android.phonelix.activities.resend_item.adapters;

import java.util.ArrayList;

public interface ResendContactAdapterComunicator {

    ArrayList<String> getSendsIds();

    ArrayList<String> getSendingIds();
}
