/*
 * Loads the first photo of a place search result into an ImageView at twice the given size,
 * showing a loading bitmap while it runs. The photo is looked up in the shared RamCache by its
 * photo reference. On a miss it is fetched through a PhotoRequest limited on its shorter side,
 * center-cropped to a square and cached. If the place has no photo or anything fails, a default
 * ring-and-icon image is drawn once, cached under a fixed key and used instead. The bitmap is set
 * only when the task was not cancelled, and then onComplete is called.
 */
package cz.branelix.android.phonelix.activities.location.send.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.google.maps.GeoApiContext;
import com.google.maps.PhotoRequest;
import com.google.maps.model.Photo;
import com.google.maps.model.PhotoResult;
import com.google.maps.model.PlacesSearchResult;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.location.mark.PhonelixMapIconGenerator;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

public abstract class PlacePhotoTask extends AsyncTask<PlacesSearchResult,Void,Bitmap> {
    private final String TAG = "PlacePhotoTask";
    private final Context context;
    private final ImageView imageView;
    private final int maxSize ;
    private final RamCache ramCache;
    private final String RAM_CAHCED_ID ="placePhoto:";
    private final String DEFAUL_ID="default";
    private final float scale;
    private final Paint defaulMapPain;
    /**
     * A single GeoApiContext shared by every task in the process, created lazily by
     * getGeoApiContext.
     */
    private static GeoApiContext sharedGeoApiContext;

    public static synchronized GeoApiContext getGeoApiContext(String apiKey) {
        // Created on the first call only; later calls ignore apiKey and return the same instance,
        // and synchronization keeps two threads from each creating one.
        if (sharedGeoApiContext == null) sharedGeoApiContext = new GeoApiContext().setApiKey(apiKey);
        return sharedGeoApiContext;
    }

    public PlacePhotoTask(Context context, ImageView imageView, int imageSize) {
        this.context = context;
        this.imageView = imageView;
        // Doubles the size, so a 60 px dimension gives 120x120 for the placeholder, the cropped
        // photo and the default image.
        this.maxSize = imageSize*2;
        // Screen density, used to turn the 2 dp stroke and inset into pixels.
        scale = context.getResources().getDisplayMetrics().density;
        ramCache = RamCache.getInstance();
        defaulMapPain =createPain(context);
    }

    /**
     * Builds the stroke paint for the default image's ring, 2 dp wide in the phonelixBlue color.
     */
    private Paint createPain(Context context) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * scale);
        paint.setColor(ContextCompat.getColor(context,R.color.phonelixBlue));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        return paint;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the background work, so the view drops any older image
        // and shows the loading bitmap at once.
        Bitmap placeHolder = PhonelixPictureManager.getLoadingBitmap(context,maxSize,maxSize);
        imageView.setImageBitmap(placeHolder);
    }



    @Override
    protected Bitmap doInBackground(PlacesSearchResult... params) {
        Bitmap bitmap = createBitmap(params[0]);
        // A null from createBitmap means there was no photo or an error, and the default image
        // takes its place.
        if (bitmap ==null)bitmap = getDefaultBitmap();
        return bitmap;
    }

    private Bitmap  createBitmap(PlacesSearchResult result){
        Bitmap bitmap=null;
        try {
            // A null or empty photos array throws here and falls through to the catch, which
            // returns null.
            Photo photo = result.photos[0];
            int width = photo.width;
            int height = photo.height;
            String ramCachedId = createRamCacheId(photo);
            bitmap = ramCache.getBitmapFromCache(ramCachedId);
            if (bitmap ==null){
                String apiKey = context.getString(R.string.google_place_key);
                GeoApiContext geoApiContext = getGeoApiContext(apiKey);
                PhotoRequest request = new PhotoRequest(geoApiContext);
                // Limits the shorter side so the crop below has enough pixels: a 400x800 photo
                // with maxSize 200 sets maxWidth 200 and comes back about 200x400 before cropping.
                if (width<height) request.maxWidth(maxSize);
                else if (height<width) request.maxHeight(maxSize);
                else {
                    request.maxWidth(maxSize);
                    request.maxHeight(maxSize);
                }
                request.photoReference(photo.photoReference);
                PhotoResult photoResult = request.await();
                // Center-crops the downloaded bytes to a maxSize square before caching them.
                bitmap = PhonelixPictureManager.getBitmapCropCenterFromArray(context,photoResult.imageData,maxSize,maxSize);
                ramCache.addBitmapToCache(ramCachedId,bitmap);
            }
            return  bitmap;
        } catch (Exception e) {
            Log.e(TAG,"createBitmap error",e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A cancelled task leaves the view alone and skips onComplete; the adapter removes it from
        // its map when it cancels it.
        if (!isCancelled()) {
            imageView.setImageBitmap(bitmap);
            onComplete(imageView);
        }
    }

    /**
     * Draws the default image only on the first miss; every later task reuses it from the cache
     * under the shared default key.
     */
    private Bitmap getDefaultBitmap(){
        Bitmap bitmap = ramCache.getBitmapFromCache(createDefaultRamCacheId());
        if (bitmap ==null){
            bitmap = createDefaultBitmpa();
            ramCache.addBitmapToCache(createDefaultRamCacheId(),bitmap);
        }
        return bitmap;
    }

    private Bitmap createDefaultBitmpa(){
        Bitmap devaultBitmap = PhonelixMapIconGenerator.getLocationBitmap(context);
        Bitmap bitmap = Bitmap.createBitmap(maxSize,maxSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Centers the ring and insets its radius by the stroke width so it is not clipped: with
        // maxSize 120 and density 2 the center is 60 and the radius is 56.
        int half = maxSize/2;
        canvas.drawCircle(half,half,half-2*scale,defaulMapPain);
        // Centers the location icon inside the ring.
        canvas.drawBitmap(devaultBitmap,half-devaultBitmap.getWidth()/2,half-devaultBitmap.getHeight()/2,null);
        return bitmap;
    }

    private String createDefaultRamCacheId (){
         return RAM_CAHCED_ID+DEFAUL_ID;
    }

    /**
     * Photos are keyed by prefix plus photo reference, so one photo is fetched once however many
     * rows show it.
     */
    private String createRamCacheId(Photo photo){
        return RAM_CAHCED_ID+photo.photoReference;
    }

    /**
     * Called on the main thread after a non-cancelled result has been set on the view.
     */
    public abstract void  onComplete(ImageView view);
}
