/*
 * Implemented by the host activity, which supplies the shared sent and sending id lists, the
 * content to send, and refreshing of the sibling tabs.
 */
package cz.branelix.android.phonelix.activities.resend_item.fragments;

import android.net.Uri;

import java.util.ArrayList;

public interface ResendFragmentComunicator {

    ArrayList<String> getSendsIds();

    ArrayList<String> getSendingIds();

    void refreshOthers();

    Uri getUriOfFile();

    int getFileType();

    String getTextToSend();

    String getSubjectToSend();

    boolean isAsFileSend();

}
