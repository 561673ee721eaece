/*
 * Adds upload progress views to OutcomingFileHolder, a ProgressBar under the uploadingProgresBar
 * id and a TextView under txtFileUploadProgress, while inheriting every file and message view.
 */
package cz.branelix.android.phonelix.chat.holders.outcoming;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

/**
 * Název třídy: OutcomingFileSendingHolder
 * Popis třídy: OutcomingFileSendingHolder.
 *
 **/
public class OutcomingFileSendingHolder extends OutcomingFileHolder {

    public ProgressBar progressBar;
    public TextView progressTextView;

    public OutcomingFileSendingHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.uploadingProgresBar);
        progressTextView = (TextView) itemView.findViewById(R.id.txtFileUploadProgress);
    }


}
