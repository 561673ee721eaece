package cz.branelix.android.phonelix.other.picture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cz.branelix.android.phonelix.recycler_view_extension.RamCache;
import cz.branelix.android.phonelix.recycler_view_extension.RecyclerViewLoading;

/**
 * Třída umožňující provádět zpracování obrázku v asynchronním vojku s možnosti kešování a spravování tas přes recycleView
 *
 * @param <Params>   příjmaný parametr vstupního zpracování
 * @param <Progress> progress při průbřhu zpracování
 * @param <Result>   výsledek zpracování
 */
public abstract class RecyclerViewPictureLoading<Params, Progress, Result> extends RecyclerViewLoading<Params, Progress, Result> {

    /**
     * The view that the loaded picture is meant for.
     */
    protected final ImageView imageView;
    /**
     * Every loader takes its cache from RamCache.getInstance(), not from the caller.
     */
    protected final RamCache ramCache = RamCache.getInstance();

    protected RecyclerViewPictureLoading(Context context, RecyclerView.ViewHolder viewHolder, ImageView imageView) {
        super(context, viewHolder);
        this.imageView = imageView;
    }
}
