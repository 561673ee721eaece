/*
 * Loads one contact picture off the UI thread into a given ImageView. The pre-execute step shows a
 * loading bitmap sized width by height. The background step tries the picture for photoId first;
 * if that throws, it falls back to the avatar bytes that the vcard manager returns for the email,
 * then decodes and crops them. Whichever picture succeeds goes into the shared RamCache. The
 * post-execute step then shows the picture, or a default one, and hands the view to the subclass
 * through onLoadComplete.
 */
package cz.branelix.android.phonelix.other.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import cz.branelix.android.phonelix.chat.background.profile.PhonelixVcardManager;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

public abstract class ContactPictureListLoading extends AsyncTask<Void, Void, Bitmap> {

    private final static String TAG = "ContactPictureLoading";

    private final ImageView contactImage;
    private final String email;
    private final Context context;
    private final PhonelixVcardManager vcardManager;
    private final String photoId;
    private final RamCache ramCache;
    private final int width, height;


    public ContactPictureListLoading(Context context, ImageView imageView, String email, String photoId, int width, int height) {
        this.ramCache = RamCache.getInstance();
        this.context = context;
        this.contactImage = imageView;
        this.email = email;
        this.photoId = photoId;
        this.width = width;
        this.height = height;
        this.vcardManager = new PhonelixVcardManager(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Sets the placeholder before the background work starts, so the view does not go on
        // showing its previous bitmap while the picture loads.
        Bitmap defaultLoadingBm = PhonelixPictureManager.getLoadingBitmap(context, width, height);
        contactImage.setImageBitmap(defaultLoadingBm);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap contactBitmap = null;
        try {
            contactBitmap = PhonelixPictureManager.getContactBitmap(context, photoId, width, height);
            // The picture is cached under photoId. Any exception from the load or the save sends
            // control to the avatar fallback below.
            PhonelixPictureManager.saveToCahce(ramCache, photoId, contactBitmap);
        } catch (Exception e) {
            Log.w(TAG, "getContactBitmapError", e);
            try {
                // In the fallback the email is the source, so the cropped avatar is cached under
                // the email key, not under photoId.
                byte[] avatar = this.vcardManager.getAvatar(this.email);
                // get bitmap from rawByte
                if (avatar.length > 0) {
                    Bitmap tmpBitne = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
                    contactBitmap = PhonelixPictureManager.getCroppedBitmap(context, tmpBitne);
                    PhonelixPictureManager.saveToCahce(ramCache, email, contactBitmap);
                    return contactBitmap;
                }
            } catch (Exception e1) {
                Log.w(TAG, "getContactBitmapError", e1);
            }
            // This is reached when the avatar is empty or the fallback threw, so a null result
            // means no picture was found.
            contactBitmap = null;
        }
        return contactBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (!isCancelled()) {
            if (bitmap == null) {
                // With no picture, the default is shown and the email is recorded in the cache as
                // having the default avatar.
                PhonelixPictureManager.setDefaulBitmap(contactImage, context);
                ramCache.putDefaultAvatart(email);
            } else {
                // Replaces any filter the view held with a fully transparent one, so the loaded
                // picture's colours show unchanged.
                contactImage.setColorFilter(Color.argb(0, 0, 0, 0));
                contactImage.setImageBitmap(bitmap);
            }
        }
        // Called once the result has been handled, whether a picture, the default, or nothing was
        // shown.
        onLoadComplete(contactImage);
    }

    public abstract void onLoadComplete(ImageView imageView);


}
