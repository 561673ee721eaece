/*
 * Loads one contact picture for a RecyclerView row, using the context, imageView and position held
 * by RecyclerViewPictureLoading. The flow matches the list variant. It shows a loading bitmap,
 * tries the photo id, and falls back to the avatar bytes the vcard manager returns for the email.
 * The result goes into the shared RamCache, and the post step shows it or a default. There are
 * three differences. Placeholders are shared through the cache by size. A missing photoId is
 * replaced by the file path where the email's avatar is stored. An avatar found through the
 * fallback is also written to that file as a JPEG. Completion is reported with the row position.
 */
package cz.branelix.android.phonelix.other.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cz.branelix.android.phonelix.chat.background.profile.PhonelixVcardManager;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ContactPictureLoading extends RecyclerViewPictureLoading<Void, Void, Bitmap> {

    private final static String TAG = "ContactPictureLoading";

    private final String email;
    private final PhonelixVcardManager vcardManager;
    private final String photoId;
    private final RamCache ramCache;
    private final int width, height;

    public ContactPictureLoading(Context context, RecyclerView.ViewHolder holder, ImageView imageView, String email, String photoId,
                                 int width, int height) {
        super(context, holder, imageView);
        this.ramCache = RamCache.getInstance();
        this.email = email;
        this.photoId = photoId;
        this.width = width;
        this.height = height;
        this.vcardManager = new PhonelixVcardManager(context);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The key depends only on the size. For example, 48 by 48 gives "widhtIs48heightIs48", so
        // every task of that size reuses one placeholder bitmap instead of building one per row.
        String cachedLoadingBitmapKey = createCachedLoadingBitmapKey();
        Bitmap bitmapFromCache = this.ramCache.getBitmapFromCache(cachedLoadingBitmapKey);
        if (bitmapFromCache != null) {
            imageView.setImageBitmap(bitmapFromCache);
        } else {
            Bitmap defaultLoadingBm = PhonelixPictureManager.getLoadingBitmap(context, width, height);
            ramCache.addBitmapToCache(cachedLoadingBitmapKey, defaultLoadingBm);
            imageView.setImageBitmap(defaultLoadingBm);
        }
    }

    private String createCachedLoadingBitmapKey() {
        return "widhtIs" + width + "heightIs" + height;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap contactBitmap = null;
        // key for cache
        String myKey = null;
        try {
            // When photoId is null, this is the avatar file path for the email. That path is then
            // both the load argument and the cache key, so a file written by saveToFile in an
            // earlier load is passed here.
            myKey = getPhotoId();
            contactBitmap = PhonelixPictureManager.getContactBitmap(context, myKey, width, height);
            PhonelixPictureManager.saveToCahce(ramCache, myKey, contactBitmap);
        } catch (Exception e) {
            Log.w(TAG, "getContactBitmapError", e);
            // Reset so the result stays null unless the fallback completes.
            contactBitmap = null;
            try {
                byte[] avatar = this.vcardManager.getAvatar(this.email);
                // get bitmap from rawByte
                if (avatar.length > 0) {
                    // This is the same path getPhotoId builds, which ties the saved file to this
                    // email for later loads.
                    File imgFile = PhonelixFileManager.getOnlinePhotoIdPath(this.context, this.email);
                    Bitmap tmpBitne = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
                    Bitmap croppedBitmap = PhonelixPictureManager.getCroppedBitmap(context, tmpBitne);
                    PhonelixPictureManager.saveToCahce(ramCache, this.email, croppedBitmap);
                    contactBitmap = croppedBitmap;
                    // The file is written only when it is absent, so an existing avatar file is
                    // never overwritten here.
                    if (!imgFile.exists()) {
                        saveToFile(imgFile, contactBitmap);
                    }
                }
            } catch (Exception e1) {
                Log.w(TAG, "getContactBitmapError", e1);
            }
        }
        return contactBitmap;
    }

    /**
     * Returns photoId when set. If both photoId and email are null, it returns null.
     */
    private String getPhotoId() {
        String result = photoId;
        if (result == null && this.email != null) {
            File imgFile = PhonelixFileManager.getOnlinePhotoIdPath(this.context, this.email);
            return imgFile.getAbsolutePath();
        }
        return result;
    }

    private void saveToFile(File file, Bitmap bmp) {
        try {
            if (!file.exists()) {
                boolean createFolder = file.getParentFile().mkdirs();
                // Failing to create the file is only logged, and the write is still attempted. The
                // mkdirs result is false when the folder already exists, so a false createFolder
                // alone is normal.
                if (!file.createNewFile()) Log.w(TAG, "Avatar file cannot bee" +
                        "Created (createFolder: " + createFolder + ")");
                FileOutputStream fos = new FileOutputStream(file);
                // Saved as a JPEG at quality 100. Errors are logged and not thrown, so a failed
                // save leaves the already cached bitmap as the result.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveToFile error", e);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (!isCancelled()) {
            if (bitmap == null) {
                PhonelixPictureManager.setDefaulBitmap(imageView, context);
                // With no picture, the default is shown and the email is marked in the cache as
                // having the default avatar.
                ramCache.putDefaultAvatart(email);
            } else {
                imageView.setColorFilter(Color.argb(0, 0, 0, 0));
                imageView.setImageBitmap(bitmap);
            }
        }

        // Reports the row position taken from the superclass, whatever the result was.
        onLoadComplete(position);
    }

    public abstract void onLoadComplete(int position);


}
