package cz.branelix.android.phonelix.activities.galery.edit.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the edited layout (picture, drawing and texts) as a JPEG in the cache. The result is a new
 * item for that file, or null when it cannot be written.
 */
public class SaveEditImageTask extends AsyncTask<PhonelixGaleryItem, Void, PhonelixGaleryItem> {

    private static final String TAG = "SaveEditImageTask";
    protected final Context context;
    private final Bitmap bitmap;

    public SaveEditImageTask(Context context, View layout) {
        this.context = context;
        // Drawn here, on the UI thread; the file is written in the background.
        bitmap = Bitmap.createBitmap(Math.max(layout.getWidth(), 1), Math.max(layout.getHeight(), 1), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
    }

    @Override
    protected PhonelixGaleryItem doInBackground(PhonelixGaleryItem... items) {
        String path = PhonelixFileManager.genareteCacheImagePath(context) + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "doInBackground error", e);
            return null;
        }
        PhonelixGaleryItem item = new PhonelixGaleryItem();
        item.setPath(path);
        item.setBitmapId(path);
        return item;
    }
}
