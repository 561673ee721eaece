/*
 * Incoming file message holder built on IncomingMsgHolder, adding the file icon, name and size
 * text views and downloandLayout, all found once in the constructor.
 */
package cz.branelix.android.phonelix.chat.holders.incoming;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

/**
 * Název třídy: IncomingFileHolder
 * Popis třídy: IncomingFileHolder.
 *
 **/
public class IncomingFileHolder extends IncomingMsgHolder {

    public ImageView img;
    public TextView fileName;
    public TextView fileSize;
    /**
     * The cast requires the downloandLayout view to be a LinearLayout, or the constructor throws
     * ClassCastException.
     */
    public LinearLayout downloandLayout;

    public IncomingFileHolder(View itemView) {
        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.imgFile);
        fileName = (TextView) itemView.findViewById(R.id.txtFileName);
        fileSize = (TextView) itemView.findViewById(R.id.txtFileSize);
        downloandLayout = (LinearLayout) itemView.findViewById(R.id.downloandLayout);
    }



}
