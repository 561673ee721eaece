/*
 * Outgoing file message holder with the same icon, name, size and downloandLayout lookups as the
 * incoming one, but built on OutcomingMsgHolder, so it has no avatar views;
 * OutcomingFileSendingHolder extends it.
 */
package cz.branelix.android.phonelix.chat.holders.outcoming;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

/**
 * Název třídy: OutcomingFileHolder
 * Popis třídy: OutcomingFileHolder.
 **/

public class OutcomingFileHolder extends OutcomingMsgHolder {

    public ImageView img;
    public TextView fileName;
    public TextView fileSize;
    public LinearLayout downloandLayout;

    public OutcomingFileHolder(View itemView) {
        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.imgFile);
        fileName = (TextView) itemView.findViewById(R.id.txtFileName);
        fileSize = (TextView) itemView.findViewById(R.id.txtFileSize);
        downloandLayout = (LinearLayout) itemView.findViewById(R.id.downloandLayout);
    }


}
