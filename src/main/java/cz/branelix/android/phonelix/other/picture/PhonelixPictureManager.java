/*
 * Loads contact photos, local image files and images downloaded from URLs as downscaled Bitmaps,
 * and shapes them into circles or rounded rectangles for ImageViews. Each decoding loader first
 * reads only the image bounds, then picks a power-of-two sample size with calculateInSampleSize,
 * then decodes. File loaders also turn or mirror the result by its EXIF orientation through
 * repairBitmapOrientation and setPhoto. Contact photos are tried first as the photo blob of a
 * Contacts data row found by photoID and, when that fails, as a file path. The setContactImage
 * entry points wait for layout when the view has no height yet, fall back to a shared, lazily
 * loaded default avatar tinted blue, and the getOptimalViewSize overloads derive view sizes from
 * the same bounds and rotation logic.
 */
package cz.branelix.android.phonelix.other.picture;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Pomocná třída k práci s obrázky
 */
public final class PhonelixPictureManager {
    private static final String TAG = "PhonelixPictureManager";

    /**
     * Loaded once, from the first context that asks for it; each view gets its own copy.
     */
    private static Drawable defaultDrawable;

    /**
     * Sizes the decode to the ImageView itself, so it needs a laid-out view; the content query and
     * decode run synchronously on the calling thread, and a null photoID goes straight to the
     * default avatar.
     */
    public static void setContactImage(final ImageView avatar, final Context context, final String photoID) {
        if (photoID != null) {
            // pokud je vyska 0, avatar se nestihl vykreslit, položíme listener, který spustí zpracování po vykreslení
            if (avatar.getHeight() == 0) {
                // The listener re-runs this method before removing itself; if the view is still 0
                // high on that call, the re-run adds a new listener, so waiting goes on until a
                // layout pass gives the view a height.
                avatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setContactImage(avatar, context, photoID);
                        // removeOnGlobalLayoutListener exists only from API 16, so older devices
                        // use the deprecated name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            avatar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            avatar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else {
                // nacteme bitmapu ve velikosti podle ImageView
                try {
                    // A fully transparent color under setColorFilter's default SRC_ATOP mode
                    // leaves the pixels unchanged, which clears the blue tint that setDefaulBitmap
                    // puts on a view that earlier showed the default avatar.
                    avatar.setColorFilter(Color.argb(0, 0, 0, 0));
                    // Width and height come from the laid-out view, so a large contact photo is
                    // downsampled to roughly the avatar size before it is cropped.
                    Bitmap bitmap = getContactBitmap(context, photoID, avatar.getWidth(), avatar.getHeight());
                    avatar.setImageBitmap(bitmap);
                } catch (FileNotFoundException | SecurityException e) {
                    // Reached when neither a Contacts photo row nor a readable file exists for
                    // photoID, or contacts access is refused; the default avatar replaces the
                    // photo.
                    Log.e(TAG, "setContactImage error2", e);
                    setDefaulBitmap(avatar, context);
                }
            }
        } else {
            setDefaulBitmap(avatar, context);
        }
    }

    /**
     * Same flow as the view-sized variant, but the caller gives the target size, so it never waits
     * for layout and also works on views that have not been measured.
     */
    public static void setContactImage(ImageView avatar, Context context, String photoID, int width, int height) {
        if (photoID == null) {
            setDefaulBitmap(avatar, context);
        } else {
            try {
                avatar.setColorFilter(Color.argb(0, 0, 0, 0));
                Bitmap bitmap = getContactBitmap(context, photoID, width, height);
                avatar.setImageBitmap(bitmap);
            } catch (FileNotFoundException | SecurityException e) {
                Log.e(TAG, "setContactImage error2", e);
                setDefaulBitmap(avatar, context);
            }
        }
    }

    /**
     * photoID is first used as the _id of a Contacts data row holding a photo blob; when there is
     * no such row or blob, or the query is refused, the same string is read as a file path. Both
     * results are circle-cropped, and the declared FileNotFoundException comes only from the path
     * fallback.
     */
    public static Bitmap getContactBitmap(Context context, String photoID, int width, int height) throws FileNotFoundException {
        Bitmap bitmap;
        try {
            bitmap = getBitmapFromURI(context, photoID, width, height);
        } catch (FileNotFoundException | SecurityException e) {
            bitmap = getCroppedBitmapFromPath(context, photoID, width, height);
        }
        return bitmap;
    }

    /**
     * Same as the layout-waiting variant, but each successfully loaded bitmap is also stored in
     * the RamCache under photoID.
     */
    public static void setContactImage(final ImageView avatar, final Context context, final String photoID, final RamCache ramCache) {
        if (photoID != null) {
            // pokud je vyska 0, avatar se nestihl vykreslit, položíme listener, který spustí zpracování po vykreslení
            if (avatar.getHeight() == 0) {
                avatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setContactImage(avatar, context, photoID, ramCache);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            avatar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            avatar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else {
                // nacteme bitmapu ve velikosti podle ImageView
                try {
                    avatar.setColorFilter(Color.argb(0, 0, 0, 0));
                    Bitmap bitmap = getContactBitmap(context, photoID, avatar.getWidth(), avatar.getHeight());
                    // Stored before it is shown; on failure nothing reaches the cache, and the
                    // default avatar is never cached.
                    saveToCahce(ramCache, photoID, bitmap);
                    avatar.setImageBitmap(bitmap);
                } catch (FileNotFoundException | SecurityException e) {
                    Log.e(TAG, "setContactImage error2", e);
                    setDefaulBitmap(avatar, context);
                }
            }
        } else {
            setDefaulBitmap(avatar, context);
        }
    }

    /**
     * photoID alone is the key; the size the bitmap was decoded at is not part of it.
     */
    public static void saveToCahce(final RamCache ramCache, String photoID, Bitmap bitmap) {
        ramCache.addBitmapToCache(photoID, bitmap);
    }

    /**
     * Unlike setContactImage, a failure keeps the current image and is reported as an IOException
     * instead of showing the default avatar; a null photoID does nothing at all.
     */
    public static void setContactImagerWitoutSetDef(
            final ImageView avatar,
            final Context context,
            final String photoID) throws IOException {
        if (photoID != null) {
            // pokud je vyska 0, avatar se nestihl vykreslit, položíme listener, který spustí zpracování po vykreslení
            if (avatar.getHeight() == 0) {
                avatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A deferred load has no caller to receive the exception, so a failure
                        // there is dropped and the view keeps whatever it showed.
                        try {
                            setContactImagerWitoutSetDef(avatar, context, photoID);
                        } catch (IOException ignored) {}
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            avatar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            avatar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else {
                // nacteme bitmapu ve velikosti podle ImageView
                try {
                    avatar.setColorFilter(Color.argb(0, 0, 0, 0));
                    avatar.setImageBitmap(getBitmapFromURI(context, photoID, avatar.getWidth(), avatar.getHeight()));
                } catch (FileNotFoundException | SecurityException e) {
                    // Falls back to reading photoID as a file path; any failure of that, including
                    // an unchecked one, is turned into an IOException.
                    try {
                        avatar.setImageBitmap(getCroppedBitmapFromPath(context, photoID, avatar.getWidth(), avatar.getHeight()));
                    } catch (Exception e1) {
                        Log.e(TAG, "setContactImagerWitoutSetDef error", e1);
                        throw new IOException("Stala se neočekávaná chyba");
                    }
                }
            }
        }
    }

    /**
     * A failure here, such as a missing resource, is rethrown as an Error, which catch blocks for
     * Exception, like those in the callers above, do not intercept.
     */
    public static void setDefaulBitmap(ImageView view, Context context) {
        try {
            if (defaultDrawable == null) {
                defaultDrawable = ContextCompat.getDrawable(context, getDefAvatarId());
            }
            // newDrawable builds a separate drawable for this view from the shared constant state,
            // so the cached defaultDrawable itself is never attached to a view.
            view.setImageDrawable(defaultDrawable.getConstantState().newDrawable(context.getResources()));
            // The tint is set on the ImageView rather than on the drawable, which is why the photo
            // paths reset the view's color filter before showing a photo.
            view.setColorFilter(ContextCompat.getColor(context, R.color.phonelixBlue));
        } catch (Exception e) {
            Log.e(TAG, "setDefBitmap error", e);
            throw new Error("PhonelixPictureManager: Chyba při načítání defaultní bitmapy: " + e.getMessage());
        }
    }

    private static int getDefAvatarId() {
        return R.drawable.avatar_vector;
    }

    // ***** Metody faktorických metod vracjících bitmapy ****

    /*
    Načtení fotografie kontaktu podle ID a její oříznutí do kruhu
     */
    public static Bitmap getBitmapFromURI(Context context, String photoID, int width, int height) throws FileNotFoundException {
        // getBitmapStream throws FileNotFoundException when the contact has no photo row, which
        // getContactBitmap takes as the cue to try the file path.
        byte[] byteArray = getBitmapStream(context, photoID);
        return getBitmapFromArray(context, byteArray, width, height);
    }

    /*
    Metoda ktera vraci uzkouskovanou a odkulacenou bitmapu v podobe kola
     */
    public static Bitmap getBitmapFromArray(Context context, byte[] byteArray, int width, int height) {
        // A radius of -1 selects the circular crop in the six-argument overload.
        return getBitmapFromArray(context, byteArray, width, height, -1);
    }

    /**
     * Cuts the image to a centred square before the circular crop. Without it, an 800x600 picture
     * gets a circle of radius about 400 centred at (400, 300), cut off at top and bottom; cropped
     * to 600x600 first, the whole circle fits.
     */
    public static Bitmap getBitmapCropCenterFromArray(Context context, byte[] byteArray, int width, int height) {
        Bitmap bitmap = getBitmapFromArray(context, byteArray, width, height, -1, true);
        return bitmap;
    }

    /*
    Metoda pro vraceni bitmapy v podobe ctverce s kulatymi rohy
    @radius: zaobleni rohu, -1 znamena orezani do kruhu
     */
    public static Bitmap getBitmapFromArray(Context context, byte[] byteArray, int width, int height, int radius) {
        return getBitmapFromArray(context, byteArray, width, height, radius, false);
    }

    /**
     * Decodes twice: the pass with inJustDecodeBounds only fills outWidth and outHeight, which
     * calculateInSampleSize turns into a power-of-two reduction, and the second pass decodes the
     * pixels at that size. radius -1 gives a circle with a blue border, any other value a rounded
     * rectangle with that corner radius in pixels, 0 meaning square corners. No EXIF correction
     * happens here, because repairBitmapOrientation needs a file path.
     */
    public static Bitmap getBitmapFromArray(Context context, byte[] byteArray, int width, int height, int radius, boolean isCropCenter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inSampleSize shrinks both sides by the same factor, so 4 decodes a 4000x3000 image at
        // 1000x750, a sixteenth of the pixels.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        if (isCropCenter) {
            bitmap = cropCenter(bitmap);
        }
        Log.d(TAG, "getBitmapFromArray startCroppedBitmap");
        return radius == -1 ? getCroppedBitmap(context, bitmap) : getCroppedBitmap(context, bitmap, radius);
    }

    /**
     * Keeps the centred square whose side is the shorter edge. Example: 800x600 gives x offset
     * 800/2 - 600/2 = 100, so columns 100 to 699 of all 600 rows; a 600x800 portrait gets a y
     * offset of 100 instead.
     */
    private static Bitmap cropCenter(Bitmap bitmap) {
        Bitmap resultBitmap;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            resultBitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
        } else {
            resultBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }
        return resultBitmap;
    }


    /**
     * Metoda pro vracení bitmapy v dané optimální velikosti ze souboru
     *
     * @param photoPath výchozí cesta k fisu
     * @param width     výchozí šířka view, do kterého se obrázek nakonec vloží
     * @param height    výchozí výška view, do kterého se obrázek nakonec vloží
     * @return výslednábitmapa
     * @throws  FileNotFoundException Pokud se nepodaří vyfčhytat bitmapu ze souboru
     */
    public static Bitmap getBitmapFromPath(String photoPath, int width, int height) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass returns no Bitmap; a missing or unreadable file shows up as the
        // null from the full decode below, which is reported as FileNotFoundException.
        BitmapFactory.decodeFile(photoPath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        if (bitmap != null) {
            try {
                // A failure to read EXIF is only logged, and the bitmap is returned as decoded,
                // without rotation.
                bitmap = repairBitmapOrientation(bitmap, photoPath);
            } catch (IOException e) {
                Log.e("Error", e.getMessage());
            }
        } else {
            throw new FileNotFoundException("FILE for bitmapPath: " + photoPath + " not found.");
        }
        return bitmap;
    }

    /**
     * Circle-crops the downscaled, EXIF-corrected file image; getContactBitmap uses it as the file
     * fallback for contact photos.
     */
    public static Bitmap getCroppedBitmapFromPath(Context context, String photoPath, int width, int height) throws FileNotFoundException {
        return getCroppedBitmap(context, getBitmapFromPath(photoPath, width, height));
    }

    /**
     * Same, but with a rounded-rectangle crop of the given corner radius instead of the circle.
     */
    public static Bitmap getCroppedBitmapFromPath(Context context, String photoPath, int width, int height, int radius) throws FileNotFoundException {
        return getCroppedBitmap(context, getBitmapFromPath(photoPath, width, height), radius);
    }

    private static byte[] getBitmapByte(String urlString) throws IOException {
        URL url = new URL(urlString);
        return getBitmapByte(url);
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks until read returns -1; both streams
     * are closed in the finally block even when a read throws.
     */
    private static byte[] getBitmapByte(URL url) throws IOException {
        InputStream is = new BufferedInputStream(url.openStream());
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] byteChunk = new byte[1024];
        int n;

        try {
            while ((n = is.read(byteChunk)) != -1) {
                output.write(byteChunk, 0, n);
            }
        } finally {
            output.close();
            is.close();
        }
        return output.toByteArray();
    }

    /**
     * Stažení Bitmapy z URL (byteArray), její zmenšení a oříznutí
     */
    public static Bitmap getBitmapFromUrlPath(Context context, String urlPath, int width, int height)
            throws IOException {
        // Circle-cropped variant; -1 selects the circle.
        return getBitmapFromUrlPath(context, urlPath, width, height, -1);
    }

    /**
     * radiusOfRect -1 gives the circle and other values a rounded rectangle; the whole download is
     * held as a byte array before decoding.
     */
    public static Bitmap getBitmapFromUrlPath(Context context, String urlPath, int width, int height, int radiusOfRect)
            throws IOException {
        byte[] bitmapByte = getBitmapByte(urlPath);
        return getBitmapFromArray(context, bitmapByte, width, height, radiusOfRect);
    }

    public static Bitmap getBitmapFromUrlPath(Context context, URL url, int width, int height)
            throws IOException {
        byte[] bitmapByte = getBitmapByte(url);
        return getBitmapFromArray(context, bitmapByte, width, height, -1);
    }

    /**
     * Halving the sample size keeps twice the resolution the view size alone would call for: a
     * 4000x3000 photo for a 500x500 view gets 4 / 2 = 2 and decodes at 2000x1500 instead of
     * 1000x750. When the computed size is 1, halving gives 0, which BitmapFactory treats as 1.
     * Radius 0 makes the result a plain rectangle redrawn into an ARGB_8888 bitmap.
     */
    public static Bitmap getBitmapFromPathForBigView(Context context, String photoPath, int width, int height) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height) / 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        if (bitmap != null) {
            try {
                bitmap = repairBitmapOrientation(bitmap, photoPath);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            }
        } else {
            throw new FileNotFoundException("FILE for bitmapPath: " + photoPath + " not found.");
        }
        return getCroppedBitmap(context, bitmap, 0);
    }

    /**
     * URL counterpart with radius 0; unlike the file version it keeps the unhalved sample size and
     * applies no EXIF correction.
     */
    public static Bitmap getBitmapFromUrlForBigView(Context context, String urlPath, int width, int height)
            throws IOException {
        byte[] bitmapByte = getBitmapByte(urlPath);
        return getBitmapFromArray(context, bitmapByte, width, height, 0);
    }

    /**
     * Builds a matrix from the EXIF orientation tag and redraws the bitmap through it with
     * filtering. A missing tag reads as ORIENTATION_UNDEFINED, which setPhoto leaves at 0 degrees
     * with no flip, so the image comes back unchanged. Because preRotate follows setPhoto's
     * postScale, pixels are rotated first and mirrored second.
     */
    private static Bitmap repairBitmapOrientation(Bitmap bitmap, String bitmapPath) throws IOException {

        ExifInterface ei = new ExifInterface(bitmapPath);

        int orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
        );

        Matrix matrix = new Matrix();

        // uhel otoceni podle EXIF orientace
        int degreen = setPhoto(matrix, orientation);
        matrix.preRotate(degreen);


        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /*
       Vraci uhel otoceni obrazku podle jeho EXIF orientace, pri chybe 0
     */
    public static int getRotation(String bitmapPath) {
        // Yields the angle setPhoto derives (90, 180, -90 or 0), and 0 also when the file's EXIF
        // cannot be read; the matrix is thrown away because only the angle is needed.
        int degrees;

        try {
            ExifInterface ei = new ExifInterface(bitmapPath);

            int orientation = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
            );

            Matrix matrix = new Matrix();

            degrees = setPhoto(matrix, orientation);

        } catch (IOException e) {
            degrees = 0;
        }
        return degrees;
    }

    public static int setPhoto(Matrix matrix, int orientation) {
        return setPhoto(matrix, orientation, 0);
    }

    /**
     * Adds the tag's rotation to degreen and mirrors the matrix horizontally for the numeric
     * cases. 270 degrees is written as -90, which is why callers test for 90 or -90 to detect a
     * quarter turn. Other orientations leave both the angle and the matrix unchanged. The flip is
     * a postScale on the given matrix, and repairBitmapOrientation adds the rotation afterwards
     * with preRotate.
     */
    public static int setPhoto(Matrix matrix, int orientation, int degreen) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degreen += 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degreen += 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degreen -= 90;
                break;
            // Each numeric case pairs a horizontal mirror with a turn: 5 with +90, 7 with -90, 2
            // with none and 4 with 180.
            case 5:
                degreen += 90;
                matrix.postScale(-1, 1);
                break;
            case 7:
                degreen -= 90;
                matrix.postScale(-1, 1);
                break;
            case 2:
                matrix.postScale(-1, 1);
                break;
            case 4:
                degreen += 180;
                matrix.postScale(-1, 1);
                break;
        }
        return degreen;
    }

    /**
     * Metoda pro urceni optimalni velikosti pro dany View, do ktereho se opricena fotografie vlozi
     *
     * @param picturePath cesta k obrazku
     * @return reqWidth  Width(reqWidth) je prvni prvek, Height(reqHeight) je druhy prvek
     */
    @WorkerThread
    public static int[] getOptimalViewSize(String picturePath) {
        // Returns the image's full pixel size as shown upright: a GIF's size comes from
        // GifDrawable, and other files use a bounds-only decode whose width and height are swapped
        // for a quarter-turn EXIF rotation. Example: a 4000x3000 photo tagged ROTATE_90 returns
        // {3000, 4000}.
        int reqSize[];
        if (PhonelixFileManager.isGif(picturePath)) {
            reqSize = getGifValues(picturePath);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            int rotation = getRotation(picturePath);
            int reqWidth;
            int reqHeight;
            if (rotation == 90 || rotation == -90) {
                reqWidth = options.outHeight;
                reqHeight = options.outWidth;
            } else {
                reqWidth = options.outWidth;
                reqHeight = options.outHeight;
            }
            reqSize = new int[]{reqWidth, reqHeight};
        }
        return reqSize;
    }

    /**
     * Returns the size the image has after the power-of-two downscaling for a width x height view,
     * swapped for a quarter-turn EXIF rotation; the sample size is computed from the unrotated
     * sides. Example: 4000x3000 for 500x500 gives sample 4, so {1000, 750}, or {750, 1000} when
     * tagged ROTATE_90.
     */
    public static int[] getOptimalViewSize(String picturePath, int width, int height) {
        int picWidth;
        int picHeight;
        if (PhonelixFileManager.isGif(picturePath)) {
            int[] result = getGifValues(picturePath);
            picWidth = result[0];
            picHeight = result[1];
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            picWidth = options.outWidth;
            picHeight = options.outHeight;
        }
        int[] optimalSize = getOptimalViewSize(picWidth, picHeight, width, height);
        int rotation = getRotation(picturePath);
        int w;
        int h;
        if (rotation == 90 || rotation == -90) {
            w = optimalSize[1];
            h = optimalSize[0];
        } else {
            w = optimalSize[0];
            h = optimalSize[1];
        }
        return new int[]{w, h};
    }


    /**
     * Divides both sides by the same sample size, which is at least 1, so the aspect ratio holds
     * up to integer truncation.
     */
    public static int[] getOptimalViewSize(int picWidth, int picHeight, int reqWidth, int reqHeight) {
        int calculateSize = calculateInSampleSize(picWidth, picHeight, reqWidth, reqHeight);
        int w;
        int h;
        w = picWidth / calculateSize;
        h = picHeight / calculateSize;

        return new int[]{w, h};
    }

    /**
     * Package-visible bridge that reads the bounds an inJustDecodeBounds pass wrote into options.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        return calculateInSampleSize(width, height, reqWidth, reqHeight);
    }

    /**
     * Returns 1 when the image is no larger than the request. Otherwise it starts at 2 and keeps
     * doubling while either half-side divided by it still exceeds the request. Example: 4000x3000
     * for 500x500 has halves 2000 and 1500; at 2, 1500/2 = 750 > 500; at 4, 2000/4 = 500 and
     * 1500/4 = 375 are not greater, so 4 and a 1000x750 decode. A 600x600 image for 500x500 gets 2
     * and decodes at 300x300.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            inSampleSize = 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // Metoda pro ziskani rozmeru Gif obrazku
    private static int[] getGifValues(String path) {
        // An unreadable GIF is given an estimated 1000x1000 size instead of an exception, so
        // sizing can still proceed.
        int[] reqWidthHeight;
        try {
            GifDrawable gifDrawable = new GifDrawable(path);
            reqWidthHeight = new int[]{gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight()};
        } catch (IOException e) {
            Log.e(TAG, "getGifValues error", e);
            // kdyz dojde k chybe, provedeme odhad
            reqWidthHeight = new int[]{1000, 1000};
        }
        return reqWidthHeight;
    }

    // Metoda pro čtení bitmapy z daného URI (používá se u ziskani fotografie z kontaktů)
    private static byte[] getBitmapStream(Context context, String uri) throws FileNotFoundException {
        // The uri string is matched against the _id column of ContactsContract.Data, and only the
        // PHOTO blob column is read from the first row. No row, a null blob or a null cursor all
        // end in FileNotFoundException, which callers treat as no contact photo.
        byte[] bytes = null;
        final Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                "_id=?",
                new String[]{uri},
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bytes = cursor.getBlob(0);
            }
            cursor.close();
        }

        if (bytes == null) {
            throw new FileNotFoundException("FILE probably doesn exist");
        }

        return bytes;
    }


    /**
     * Draws a filled circle, then draws the photo with SRC_IN so only pixels inside it remain,
     * then strokes a blue ring 2*density wide on the edge. The radius comes from the width alone,
     * so an image wider than it is tall has its circle cut at top and bottom. Example: at density
     * 2, a 200-pixel-wide image gets radius 100 - 4 = 96 and a 4-pixel ring.
     */
    public static Bitmap getCroppedBitmap(Context context, Bitmap bm) {
        final float density = context.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(ContextCompat.getColor(context, R.color.phonelixBlue));
        canvas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, (bm.getWidth() / 2) - 2 * density, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        // Cleared before the border so the ring is drawn over the masked photo normally instead of
        // being masked itself.
        paint.setXfermode(null);
        paint.setColor(ContextCompat.getColor(context, R.color.phonelixBlue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        canvas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, (bm.getWidth() / 2) - 2 * density, paint);
        return bitmap;
    }

    /**
     * Same SRC_IN masking with a rounded rectangle of the given corner radius in pixels and no
     * border; 0 yields a plain rectangular copy.
     */
    public static Bitmap getCroppedBitmap(Context context, Bitmap bm, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        final RectF roundedRect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(ContextCompat.getColor(context, R.color.phonelixBlue));
        canvas.drawRoundRect(roundedRect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        paint.setXfermode(null);
        return bitmap;
    }

    /**
     * Placeholder of the given size: a filled blue circle with no photo, its radius 2 pixels short
     * of half the width and not scaled by density as in getCroppedBitmap.
     */
    public static Bitmap getLoadingBitmap(Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(ContextCompat.getColor(context, R.color.phonelixBlue));
        canvas.drawCircle(width / 2, height / 2, (width / 2) - 2, paint);
        return bitmap;
    }

    /**
     * Rounded-rectangle placeholder filled blue, matching the shape of getCroppedBitmap's radius
     * variant.
     */
    public static Bitmap getLoadingBitmap(Context context, int width, int height, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        final RectF roundedRect = new RectF(0, 0, width, height);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(ContextCompat.getColor(context, R.color.phonelixBlue));
        canvas.drawRoundRect(roundedRect, radius, radius, paint);
        return bitmap;
    }

    /**
     * Draws a drawable resource, such as a vector, into a bitmap at its intrinsic size; before
     * Lollipop it is wrapped with DrawableCompat and mutated, so the instance drawn here has its
     * own state.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
