// Stands in for daimajia's RecyclerSwipeAdapter (library not served): a RecyclerView adapter that closes a row's SwipeLayout when the row is recycled.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        View swipe = holder.itemView.findViewById(getSwipeLayoutResourceId(holder.getAdapterPosition()));
        if (swipe instanceof SwipeLayout) {
            ((SwipeLayout) swipe).close(false);
        }
    }
}
