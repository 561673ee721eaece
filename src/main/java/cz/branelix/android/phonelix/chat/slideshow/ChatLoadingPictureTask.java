/*
 * Loads a chat image for display, first downloading it into the local image cache when the item
 * has no existing local file. The constructor settles the target size, doInBackground makes sure a
 * file exists, and the base gallery task then decodes it. A successful download also stores the
 * file path in the message database, so the next load finds the file locally.
 */
package cz.branelix.android.phonelix.chat.slideshow;

import android.content.ContentValues;
import android.content.Context;

import cz.branelix.android.phonelix.activities.galery.task.LoadGaleryPhotoTask;
import cz.branelix.android.phonelix.custom_view.expandedphoto.ZoomViewAnimation;
import cz.branelix.android.phonelix.database.MessageDatabase;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("WeakerAccess")
public abstract class ChatLoadingPictureTask extends LoadGaleryPhotoTask<ChatImageItem> {

    private static final String TAG = "ChatLoadingPictureTask";

    public ChatLoadingPictureTask(Context context, RamCache ramCache, GifImageView imageView, ChatImageItem galeryItem) {
        super(context, ramCache, imageView, galeryItem);

        // The item must carry a chat record; the size saved with its URI params is used when those
        // params are present.
        ChatRecordUriParams params = galeryItem.getChatRecord().getChatRecordUriParams();
        if (params != null) {
            this.width = params.getBitmapWidth();
            this.height = params.getBitmapHeight();
        }

        Log.d(TAG, "first widht: " + width + ", height: " + height);

        // A -1 in either dimension means no size is known, so the view's current size is used
        // instead.
        if (width == -1 || height == -1) {
            this.width = imageView.getWidth();
            this.height = imageView.getHeight();
        }

    }

    @Override
    protected Object doInBackground(Void... voids) {
        String path = galeryItem.getPath();

        // Returning null here skips the base decoding when the file can neither be found nor
        // downloaded.
        if (path == null || !new File(path).exists()) {
            try {
                if (!downloandFile()) return null;
            } catch (Exception e) {
                Log.e(TAG, "doInBackground error", e);
                return null;
            }
        }

        return super.doInBackground(voids);
    }

    private boolean downloandFile() {
        String urlPath = galeryItem.getUrlPath();

        String filePath = PhonelixFileManager.getCachedImagePath(context, urlPath);
        File file = new File(filePath);
        // An already cached file skips both the download and the database update; only the item's
        // path and bitmap id are refreshed below.
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        Log.e(TAG, "DownloadingTask cant create folder");
                    }
                    Log.e(TAG, "Folder created: " + parent.getAbsolutePath());
                }

                PhonelixFileManager.saveUrl(filePath, urlPath);
                Log.e(TAG, "filePath is: " + filePath);
                updateData(filePath);
            } catch (IOException e) {
                Log.e(TAG, "DownloadingTask error", e);
                // Removes any partial file so that a later attempt does not treat it as a finished
                // download.
                if (!file.delete()) {
                    Log.e(TAG, "file cant be deleted");
                }
                return false;
            }
        }

        String imageID = ZoomViewAnimation.createBitmapId(filePath);
        galeryItem.setPath(filePath);
        galeryItem.setBitmapId(imageID);

        return true;
    }

    private void updateData(String filePath) {
        ContentValues values = new ContentValues();
        String name = "_filaPath";
        values.put(name, filePath);

        MessageDatabase database = new MessageDatabase(context);
        // The database row is keyed by the item's id as a string.
        database.update(String.valueOf(galeryItem.getId()), values);
    }
}
