/*
 * Loads one gallery item's picture on a background thread and shows it in an ImageView, caching
 * the result in a RamCache under the item's bitmap id. onPreExecute puts a loading bitmap of the
 * target size in the view, doInBackground decodes either an animated GIF or a bitmap cropped to
 * width by height, and onPostExecute first calls onEnd, then, unless cancelled or failed, sets the
 * result and calls onRemoveLoadingHolder. Subclasses supply onEnd and onRemoveLoadingHolder and
 * may hook onPostTaskPreBitmapSet or override isGif.
 */
package cz.branelix.android.phonelix.activities.galery.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The result is a GifDrawable, a Bitmap, or null after an IOException.
 */
public abstract class LoadGaleryPhotoTask<T extends PhonelixGaleryItem> extends AsyncTask<Void, Void,
        Object>{

    private static final String TAG = "LoadGaleryPhotoTask";
    /**
     * Target size in pixels for the loading bitmap and the cropped result.
     */
    protected int width, height;
    private final float scale;
    protected final ImageView imageView;
    private final RamCache ramCache;
    protected final Context context;
    /**
     * All three constructors set it to 0; it is passed to both the loading and the cropping
     * helpers.
     */
    private final int radius;
    protected final T galeryItem;

    public LoadGaleryPhotoTask(Context context, RamCache ramCache, GifImageView imageView, T galeryItem) {
        this.context = context;
        this.ramCache = ramCache;
        scale = context.getResources().getDisplayMetrics().density;
        this.imageView = imageView;
        // Uses the view's laid-out size, so this constructor throws IllegalArgumentException for a
        // view that has not been measured yet.
        width = imageView.getWidth();
        height = imageView.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalArgumentException("Widht or heigt is 0");
        }
        this.galeryItem = galeryItem;
        radius = 0;
    }

    /**
     * Square target of the given size; unlike the first constructor it does not check for zero.
     */
    public LoadGaleryPhotoTask(Context context, RamCache ramCache, GifImageView imageView, int size, T galeryItem) {
        this.context = context;
        this.ramCache = ramCache;
        scale = context.getResources().getDisplayMetrics().density;
        this.imageView = imageView;
        this.width = size;
        this.height = size;
        this.galeryItem = galeryItem;
        radius = 0;
    }

    public LoadGaleryPhotoTask(Context context, RamCache ramCache, ImageView imageView, int width, int height, T galeryItem) {
        this.context = context;
        this.ramCache = ramCache;
        scale = context.getResources().getDisplayMetrics().density;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.galeryItem = galeryItem;
        radius = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the view shows the placeholder while
        // decoding.
        imageView.setImageBitmap(PhonelixPictureManager.getLoadingBitmap(context, width, height, radius));
    }
    @Override
    protected Object doInBackground(Void... params) {
        final String path = galeryItem.getPath();
        final String bitmapId = galeryItem.getBitmapId();
        Object result;
        try {
            if (isGif(path)){
                // Decodes the file as an animated drawable; an unreadable file throws IOException,
                // handled below.
                GifDrawable drawable = new GifDrawable(path);
                result = drawable;
                // The result is cached before it is delivered, so it stays cached even when the
                // task is cancelled later.
                saveToCahce(bitmapId, drawable);
            }else {
                Bitmap bitmap = PhonelixPictureManager.getCroppedBitmapFromPath(context, path, width, height, radius);
                result = bitmap;
                saveToCahce(bitmapId, bitmap);
            }
        } catch (IOException e) {
            // A null result tells onPostExecute that loading failed.
            result = null;
            Log.e(TAG, "getCroppedBitmapFromPath error", e);
        }
        return result;
    }

    protected boolean isGif(String path){
        return PhonelixFileManager.isGif(path);
    }

    private void saveToCahce(String path, Bitmap bitmap) {
        ramCache.addBitmapToCache(path, bitmap);
    }

    private void saveToCahce(String path, GifDrawable bitmap) {
        ramCache.addGifToCache(path, bitmap);
    }

    @Override
    protected void onPostExecute(final Object result) {
        super.onPostExecute(result);
        // onEnd gets true exactly when doInBackground returned null.
        onEnd(result == null);
        if (!isCancelled() && result != null) {
            // A GifDrawable is shown only through a GifImageView; any result that takes neither
            // this branch nor the Bitmap branch reaches the exception.
            if (result instanceof  GifDrawable && imageView instanceof GifImageView){
                GifDrawable gif = (GifDrawable)result;
                ((GifImageView)imageView).setImageDrawable(gif);
            }else if (result instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)result;
                imageView.setImageBitmap(bitmap);
                // This hook runs after the bitmap is already set on the view.
                onPostTaskPreBitmapSet(bitmap);
            }else {
                throw new IllegalArgumentException("Result type: "+result.toString()+" is not allowed");
            }
            // Reached for both GIF and bitmap results once they are displayed.
            onRemoveLoadingHolder();
        }
    }


    /**
     * Does nothing by default.
     */
    protected void onPostTaskPreBitmapSet(Bitmap bitmap){}

    public abstract void onEnd(boolean error);

    public abstract void onRemoveLoadingHolder();
}
