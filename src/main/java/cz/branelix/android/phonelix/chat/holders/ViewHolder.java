/*
 * Base holder for chat items that looks up the views shared by chat layouts once at construction,
 * so subclasses and the adapter can use them without repeated findViewById calls. A view missing
 * from a given layout stays null, since findViewById returns null for an absent id; divider and
 * txtText are marked @Nullable, and showDivider checks divider before using it.
 */
package cz.branelix.android.phonelix.chat.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

/**
 * Název třídy: ViewHolder
 * Popis třídy: ViewHolder
 *
 **/
public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView txtTime;
    public TextView txtInfo;
    public TextView txtDate;

    @Nullable
    public TextView txtText;

    @Nullable
    public View divider;

    public ViewGroup bubleLayout;
    public ImageView imgCancel;
    public ImageView imgResend;
    public ImageView imgRepeat;


    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space in the item.
     */
    public void showDivider(boolean display) {
        if (divider != null) {
            if (display) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

    }

    public ViewHolder(View itemView) {
        super(itemView);
        divider = itemView.findViewById(R.id.divider);
        txtText = (TextView) itemView.findViewById(R.id.txtChatText);
        txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
        txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        txtDate = (TextView) itemView.findViewById(R.id.txtDate);

        bubleLayout = (ViewGroup) itemView.findViewById(R.id.bubleLayout);
        imgResend = (ImageView) itemView.findViewById(R.id.imgReSend);
        imgCancel = (ImageView) itemView.findViewById(R.id.imgCancel);
        imgRepeat = (ImageView) itemView.findViewById(R.id.imgRepeat);
    }


}
