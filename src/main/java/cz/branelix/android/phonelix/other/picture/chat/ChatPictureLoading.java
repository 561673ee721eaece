/*
 * Loads one chat picture off the UI thread and shows it in a GifImageView. doInBackground decodes
 * the file at bitmapPath into either a GifDrawable with rounded corners or a cropped Bitmap,
 * stores it in the RamCache and returns it as a plain Object. onPostExecute then notifies the
 * subclass through removeImageViewsHolder and, unless the result is null or the task was
 * cancelled, starts the GIF or sets the bitmap. Subclasses supply removeImageViewsHolder and may
 * replace doInBackground while reusing createGifDrawable and the cache helpers.
 */
package cz.branelix.android.phonelix.other.picture.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

import pl.droidsonroids.gif.GifDrawable;

public abstract class ChatPictureLoading extends ChatPictureLoadingSuperClass<Void, Void, Object> {

    private final static String TAG = "ChatPictureLoading";
    protected final ChatRecordUriParams chatRecordUriParams;
    private final String asyncPhotoID;
    protected final GifImageView picture;
    protected final String bitmapPath;
    protected final String bitmapID;
    /**
     * Handed to removeImageViewsHolder when the task finishes; subclasses also use it as the
     * message row key.
     */
    protected final int id;
    /**
     * Corner radius for GIFs and bitmaps; 0 sends a still image through loadBitmap instead of the
     * radius-aware crop.
     */
    protected final int radius;
    /**
     * When true, an IOException or SecurityException during decoding deletes the file at
     * bitmapPath; false until setDeleteIfError is called, so set it before the task runs.
     */
    private boolean deleteIfError;
    protected int width;
    protected int height;
    protected boolean defaultBitmap;

    public ChatPictureLoading(int id,
                              Activity context,
                              RecyclerView.ViewHolder holder,
                              GifImageView image,
                              String bitmapLoadingPath,
                              String bitmapID,
                              int width,
                              int height,
                              int radius,
                              ChatRecordUriParams chatRecordUriParams) {
        super(context, holder);
        this.id = id;
        this.chatRecordUriParams = chatRecordUriParams;
        this.picture = image;
        this.asyncPhotoID = null;
        this.bitmapPath = bitmapLoadingPath;
        this.bitmapID = bitmapID;
        this.radius = radius;
        this.width = width;
        this.height = height;
        this.defaultBitmap = false;
        this.deleteIfError = false;
    }

    public void setDeleteIfError(boolean deleteIfError) {
        this.deleteIfError = deleteIfError;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private Bitmap getProLoadingBitmap() {
        if (asyncPhotoID != null) {
            return PhonelixPictureManager.getLoadingBitmap(context, width, height);
        } else if (!PhonelixFileManager.isGif(bitmapPath)) {
            try {
                int[] viewSize = PhonelixPictureManager.getOptimalViewSize(
                        chatRecordUriParams.getBitmapWidth(),
                        chatRecordUriParams.getBitmapHeight(),
                        width,
                        height);
                return PhonelixPictureManager.getLoadingBitmap(context, viewSize[0], viewSize[1], radius);
            } catch (Exception e) {
                Log.e(TAG, "preLoading error " + e.getMessage());
                return PhonelixPictureManager.getLoadingBitmap(context, width, height, radius);
            }
        }
        return null;
    }


    @Override
    protected Object doInBackground(Void... args) {
        Object object;
        try {
            if ((asyncPhotoID != null) && !PhonelixContactsManager.chceckIsIsAsPath(asyncPhotoID)) {
                Bitmap bitmap = PhonelixPictureManager.getBitmapFromURI(context, asyncPhotoID, width, height);
                object = bitmap;
                saveToCahce(asyncPhotoID, bitmap);
            } else if (asyncPhotoID != null) {
                object = loadBitmap(asyncPhotoID, asyncPhotoID);
            } else {
                // The decoder is chosen by PhonelixFileManager.isGif on the path: GIFs become a
                // GifDrawable, anything else a Bitmap.
                if (PhonelixFileManager.isGif(bitmapPath)) {
                    object = createGifDrawable(bitmapPath);
                } else {
                    if (radius == 0)
                        object = loadBitmap(bitmapID, bitmapPath);
                    else {
                        Bitmap bitmap = PhonelixPictureManager.getCroppedBitmapFromPath(context, bitmapPath, width, height, radius);
                        object = bitmap;
                        // The cache key falls back to the path when no ID was given, e.g. radius 8
                        // with bitmapID null stores the bitmap under bitmapPath.
                        saveToCahce(bitmapID == null ? bitmapPath : bitmapID, bitmap);
                    }
                }
            }
        } catch (SecurityException | IOException e) {
            Log.i(TAG, "error ", e);
            if (deleteIfError) {
                deleteFile();
            }
            object = null;
        }
        return object;
    }

    /**
     * The radius is set before caching, so the GIF stored under bitmapID already has its corners;
     * an unreadable file raises IOException to the caller.
     */
    protected GifDrawable createGifDrawable(String path) throws IOException {
        GifDrawable gif = new GifDrawable(path);
        gif.setCornerRadius(radius);
        saveToCahce(bitmapID, gif);
        return gif;
    }

    private void deleteFile() {
        File file = new File(bitmapPath);
        // The result of delete is only logged; a file that cannot be removed does not stop the
        // task.
        boolean delete = file.delete();
        Log.e(TAG, "file deleted: " + delete);
    }

    /**
     * Decodes at the task's width and height and caches under bitmapId before returning.
     */
    protected Bitmap loadBitmap(String bitmapId, String path) throws FileNotFoundException {
        Bitmap bitmap = PhonelixPictureManager.getCroppedBitmapFromPath(context, path, width, height);
        saveToCahce(bitmapId, bitmap);
        return bitmap;
    }

    protected void saveToCahce(String id, Bitmap bitmap) {
        ramCache.addBitmapToCache(id, bitmap);
    }

    protected void saveToCahce(String id, GifDrawable bitmap) {
        ramCache.addGifToCache(id, bitmap);
    }


    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        // Runs before the null and cancel check, so the subclass is told about failed loads as
        // well as successful ones.
        removeImageViewsHolder(id);
        if (object == null || isCancelled()) {
            return;
        }
        if (object instanceof GifDrawable) {
            GifDrawable gif = (GifDrawable) object;
            // The animation is started on the UI thread before the drawable is attached.
            gif.start();
            picture.setImageDrawable(gif);
        } else {
            // Any non-GIF result is cast to Bitmap, so overrides of doInBackground must return
            // only these two types or null.
            Bitmap bitmap = (Bitmap) object;
            picture.setImageBitmap(bitmap);
        }
    }

    public abstract void removeImageViewsHolder(Integer position);
}
