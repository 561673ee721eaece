/*
 * Base for chat picture loaders that keeps the row's ViewHolder and a RamCache for subclasses to
 * read and write decoded images.
 */
package cz.branelix.android.phonelix.other.picture.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cz.branelix.android.phonelix.recycler_view_extension.RamCache;
import cz.branelix.android.phonelix.recycler_view_extension.RecyclerViewLoading;

public abstract class ChatPictureLoadingSuperClass<Parms, Progress, Result> extends RecyclerViewLoading<Parms, Progress, Result> {


    protected final RecyclerView.ViewHolder pictureHolder;
    protected final RamCache ramCache;

    protected ChatPictureLoadingSuperClass(Context context,
                                           RecyclerView.ViewHolder holder) {
        super(context, holder);
        // Fetched once per task in the constructor.
        ramCache = RamCache.getInstance();
        pictureHolder = holder;
    }
}
