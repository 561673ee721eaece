/*
 * Base for AsyncTasks that load data for a RecyclerView row, remembering the holder and the
 * adapter position it had when the task was created. Static helpers search a list of such tasks by
 * position or by holder, and onViewRecycled cancels and drops the task bound to a recycled holder.
 */
package cz.branelix.android.phonelix.recycler_view_extension;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public abstract class RecyclerViewLoading<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected final RecyclerView.ViewHolder holder;
    protected final Context context;
    protected final int position;

    protected RecyclerViewLoading(Context context, RecyclerView.ViewHolder holder) {
        this.context = context;
        this.holder = holder;
        // Position is captured once at construction; it is -1 when no holder is given, and
        // getAdapterPosition can itself return -1 (RecyclerView.NO_POSITION).
        this.position = holder == null ? -1 : holder.getAdapterPosition();
    }

    protected void setRecyclabele(boolean isRecyclable) {
        // Needs a non-null holder, unlike the constructor.
        holder.setIsRecyclable(isRecyclable);
    }

    public int getPosition() {
        return position;
    }

    public RecyclerView.ViewHolder getHolder() {
        return holder;
    }

    /* ------------------------------------- Static methods ------------------------------------- */

    public static int getTaskPosition(int position, ArrayList<? extends RecyclerViewLoading> loadingList) {
        for (int i = 0; i < loadingList.size(); i++) {
            // Returns the first matching index; entries must be non-null here, unlike in the
            // holder search.
            if (loadingList.get(i).getPosition() == position)
                return i;
        }
        return -1;
    }

    public static int getTaskPosition(RecyclerView.ViewHolder holder, ArrayList<? extends RecyclerViewLoading> loadingList) {
        for (int i = 0; i < loadingList.size(); i++) {
            RecyclerViewLoading loading = loadingList.get(i);
            // Compares holder identity, not position, and skips null entries.
            if (loading != null && loading.getHolder() == holder)
                return i;
        }
        return -1;
    }

    public static int findContactPictureLoadingTaskPosition(int position, ArrayList<? extends RecyclerViewLoading> loadingList) {
        for (int i = 0; i < loadingList.size(); i++) {
            if (loadingList.get(i).getPosition() == position)
                return i;
        }
        return -1;
    }

    public static void onViewRecycled(RecyclerView.ViewHolder holder, ArrayList<? extends RecyclerViewLoading> loadingList) {
        int position = getTaskPosition(holder, loadingList);
        if (position != -1) {
            // cancel(true) allows a running background step to be interrupted; removing the task
            // keeps the list from matching the same holder again.
            loadingList.get(position).cancel(true);
            loadingList.remove(position);
        }
    }

}
