/*
 * Treats bitmapPath as a remote URL and shows the picture it names. On the first run the URL is
 * downloaded into a local cache file and that path is written to the message database row for id;
 * later runs find the file and skip the download. The local file is then decoded as a GIF or a
 * cropped Bitmap with the corner radius, replacing the parent's loading logic, and any failure
 * yields null.
 */
package cz.branelix.android.phonelix.other.picture.chat;

import android.app.Activity;
import android.content.ContentValues;

import cz.branelix.android.phonelix.chat.holders.ViewHolder;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

public abstract class PictureLoadingFromUrl extends ChatPictureLoading {
    private final static String TAG = "PictureLoadingFromUrl";

    public PictureLoadingFromUrl(Integer id,
                                 Activity context,
                                 ViewHolder holder,
                                 GifImageView image,
                                 String bitmapLoadingPath,
                                 String bitmapID,
                                 int width,
                                 int height,
                                 int radius,
                                 ChatRecordUriParams chatRecordUriParams) {
        super(id, context, holder, image, bitmapLoadingPath, bitmapID, width, height, radius, chatRecordUriParams);
        // Checked after the parent constructor has run; the ID is the cache key createGifDrawable
        // uses for GIFs.
        if (bitmapID == null) {
            throw new IllegalArgumentException("bitmapId cant be null");
        }
    }

    @Override
    protected Object doInBackground(Void... args) {
        Object bitmap = null;
        try {
            String folderPath = PhonelixFileManager.getCachedImageFolderPath(context, bitmapPath);
            String filePath = PhonelixFileManager.getCachedImagePath(context, bitmapPath);
            File tempFile = new File(filePath);
            // An existing file acts as a disk cache: no network call and no database update
            // happen.
            if (!tempFile.exists()) {
                try {
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        boolean success = folder.mkdirs();
                        if (!success) {
                            Log.e(TAG, "DownloadingTask cant create folder");
                        }
                        Log.i(TAG, "Folder created: " + folder.getAbsolutePath());
                    }
                    PhonelixFileManager.saveUrl(filePath, bitmapPath);
                    Log.i(TAG, "filePath is: " + filePath);
                    // Reached only when saveUrl returns without an IOException.
                    updateData(id, filePath);
                } catch (IOException e) {
                    Log.e(TAG, "DownloadingTask error", e);
                    // The partly written file is removed so the next run downloads again instead
                    // of decoding a truncated image.
                    if (!tempFile.delete()) {
                        Log.e(TAG, "file cant be deleted");
                    }
                    return bitmap;
                }
            }
            if (PhonelixFileManager.isGif(filePath)) {
                bitmap = createGifDrawable(filePath);
            } else {
                bitmap = PhonelixPictureManager.getCroppedBitmapFromPath(context,
                        filePath,
                        width,
                        height,
                        radius);
            }
        } catch (Exception e) {
            Log.e(TAG, "GetBitmap error", e);
        }
        return bitmap;
    }

    /**
     * Writes the local path into column _filaPath of the row keyed by the id as text, on the
     * background thread.
     */
    private void updateData(int id, String path) {
        ContentValues values = new ContentValues();
        values.put("_filaPath", path);
        MessageDatabase dataDb = new MessageDatabase(context);
        dataDb.update(String.valueOf(id), values);
    }
}
