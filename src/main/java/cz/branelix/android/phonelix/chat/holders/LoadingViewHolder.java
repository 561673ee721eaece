package cz.branelix.android.phonelix.chat.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Název třídy: LoadingViewHolder
 * Popis třídy: LoadingViewHolder slouží k vytvoření ViewHolder pro recycle view.
 *
 **/
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Extends RecyclerView.ViewHolder directly, so none of the shared chat view lookups run.
     */
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
