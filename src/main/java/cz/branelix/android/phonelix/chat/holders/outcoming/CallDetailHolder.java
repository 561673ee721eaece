/*
 * Call detail holder adding a nested RecyclerView, found under the callInformationRecycleView id,
 * to the base chat views; it sets no adapter or layout manager itself.
 */
package cz.branelix.android.phonelix.chat.holders.outcoming;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.holders.ViewHolder;

public class CallDetailHolder extends ViewHolder {

    public RecyclerView callInformationrecycerView;


    public CallDetailHolder(View itemView) {
        super(itemView);
        callInformationrecycerView = (RecyclerView) itemView.findViewById(R.id.callInformationRecycleView);
    }

}
