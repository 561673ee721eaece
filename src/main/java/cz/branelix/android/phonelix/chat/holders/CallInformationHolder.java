/*
 * Holds one call-information row's views, the container, the imgExtraktCall image and the
 * call-time text, found once in the constructor on top of ViewHolder's own lookups.
 */
package cz.branelix.android.phonelix.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

public class CallInformationHolder extends ViewHolder {

    public LinearLayout callInformation;
    public ImageView imgExtraktCall;
    public TextView txtCallTime;

    public CallInformationHolder(View itemView) {
        super(itemView);
        callInformation = (LinearLayout) itemView.findViewById(R.id.callInformation);
        imgExtraktCall = (ImageView) itemView.findViewById(R.id.imgExtraktCall);
        txtCallTime = (TextView) itemView.findViewById(R.id.txtCallTime);
    }
}
