package cz.branelix.android.phonelix.activities.galery.edit.task;

import android.content.Context;
import android.widget.ImageView;

import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.activities.galery.task.LoadGaleryPhotoTask;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.FileNotFoundException;

/**
 * Loads the whole picture (GIFs as their first frame, uncropped) at the editor's size.
 */
public abstract class LoadPhotoToEditTask extends LoadGaleryPhotoTask<PhonelixGaleryItem> {

    private static final String TAG = "LoadPhotoToEditTask";

    public LoadPhotoToEditTask(Context context, RamCache ramCache, ImageView imageView, int width, int height, PhonelixGaleryItem item) {
        super(context, ramCache, imageView, width, height, item);
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return PhonelixPictureManager.getBitmapFromPathForBigView(context, galeryItem.getPath(), width, height);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "doInBackground error", e);
            return null;
        }
    }
}
