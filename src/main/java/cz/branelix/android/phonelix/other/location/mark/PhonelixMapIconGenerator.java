/*
 * Draws the bitmaps used as map markers: a user pin showing the contact photo or the name's
 * initials on a pin background, a pin with a cluster count, a small blue dot for place results,
 * and a default location pin. Sizes are given in density-independent units and converted once with
 * the screen density. User pins and the default pin are kept in the shared RamCache under string
 * keys, so repeated marks reuse one bitmap. The class also builds MarkerOptions for places and
 * chat records, plus the title and snippet text of clusters.
 */
package cz.branelix.android.phonelix.other.location.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.model.PlacesSearchResult;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.net.URL;
import java.util.Collection;

/* Allows to generate markers and marker with user photo and name */
public class PhonelixMapIconGenerator extends IconGenerator {
    /**
     * Cache key for the default location pin, shared by every instance and by the static getter.
     */
    private static final String DEFAUL_BITMAP_ID = "PhonelixMapIconGeneratorDefaulPositionBitmapId";
    private static final String TAG = "PhonelixMapIconGenerator";
    private final int smallIconSize;
    /**
     * Fill paint for the small place dot, in the phonelixBlue colour.
     */
    Paint phonelixBluePain;
    /**
     * Centred text paint for cluster counts and initials, 20dp tall.
     */
    Paint numberPain;
    Paint bitmapPain;
    private final float scale;
    private final RamCache ramCache;
    private final Context context;
    private final int iconSize;

    public PhonelixMapIconGenerator(Context context) {
        super(context);
        // The context must be stored before the paint setup below, since those methods read
        // colours through it.
        this.context = context;
        ramCache = RamCache.getInstance();
        scale = context.getResources().getDisplayMetrics().density;
        // With a density of 2.0, the 38dp photo size becomes 76 px and the 10dp dot becomes 20 px.
        iconSize = (int) (38 * scale);
        smallIconSize = (int) (10 * scale);
        createCiclerPaint();
        createNumberPaint();
        setBitmapPain();
    }

    private void createCiclerPaint() {
        phonelixBluePain = new Paint();
        int iconColor = ContextCompat.getColor(context, R.color.phonelixBlue);
        phonelixBluePain.setColor(iconColor);
        phonelixBluePain.setStyle(Paint.Style.FILL);
        phonelixBluePain.setAntiAlias(true);
        phonelixBluePain.setFilterBitmap(true);
        phonelixBluePain.setDither(true);
    }
    private void setBitmapPain() {
        bitmapPain = new Paint();
        bitmapPain.setAntiAlias(true);
        bitmapPain.setFilterBitmap(true);
        bitmapPain.setDither(true);
    }

    private void createNumberPaint() {
        numberPain = new Paint();
        int mainTextColor = ContextCompat.getColor(context, R.color.colorPrimary);
        numberPain.setColor(mainTextColor);
        numberPain.setTextSize(20 * scale);
        numberPain.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Turns the count into text and back, so both overloads end in the same count icon.
     */
    public Bitmap makeIcon(int clusterSize) {
        return makeIcon(String.valueOf(clusterSize));
    }

    public Bitmap makeIcon(CharSequence clusterSize) {
        // Text that is not a plain integer makes parseInt throw NumberFormatException.
        return createBitmp(Integer.parseInt(clusterSize.toString()));
    }


    /**
     * The marker carries only the cached default pin icon, and the caller must add a position.
     */
    public MarkerOptions createMarker() {
        Bitmap mBitmap = getLocationBitmap();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmap));
        return markerOptions;
    }

    /**
     * Copies the place name, formatted address and coordinates into the marker, and marks it with
     * the small dot.
     */
    @WorkerThread
    public MarkerOptions createMarker(PlacesSearchResult placesSearchResult) {

        String placeName = placesSearchResult.name;
        String vicinity = placesSearchResult.formattedAddress;
        double markLat = placesSearchResult.geometry.location.lat;
        double markLng = placesSearchResult.geometry.location.lng;
        LatLng latLng = new LatLng(markLat, markLng);
        Bitmap mBitmap = createSmallBitmp();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions = markerOptions.title(placeName);
        markerOptions = markerOptions.snippet(vicinity);
        markerOptions = markerOptions.position(latLng);
        markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmap));

        return markerOptions;
    }

    /**
     * Uses the default pin, with the chat record's name as the title and its date string as the
     * snippet.
     */
    public MarkerOptions createMarker(LatLng latLng, ChatRecord chatRecord) {

        String name = chatRecord.getName();
        String date = chatRecord.getDate();
        Bitmap mBitmap = getLocationBitmap();

        return new MarkerOptions()

                // Specifies the location for the marker. Required.
                .position(latLng)

                .icon(BitmapDescriptorFactory
                        .fromBitmap(mBitmap))
                .title(name)
                .snippet(date);
    }


    /**
     * Inserts the count, as a string, into the x_users format resource.
     */
    public String createTitle(int clusterSize) {
        return String.format(context.getString(R.string.x_users), String.valueOf(clusterSize));
    }

    public String createSnippet(Cluster<PhonelixClusterItem> cluster) {
        return createSnippet(cluster.getItems());
    }

    /**
     * Joins item titles with ", " and no trailing separator, for example Ann and Bob give "Ann,
     * Bob". An empty collection gives an empty string. Titles follow the order returned by the
     * collection's toArray.
     */
    public String createSnippet(Collection<PhonelixClusterItem> items) {
        String snippet = "";
        for (int i = 0; i < items.size(); i++) {
            snippet = snippet + ((PhonelixClusterItem) items.toArray()[i]).getTitle();
            if (i != items.size() - 1) {
                snippet = snippet + ", ";
            }
        }
        return snippet;
    }

    private Bitmap createBitmp(int clusterSize) {
        Bitmap bitmap;
        bitmap = createBitmpWithText(String.valueOf(clusterSize));
        return bitmap;
    }

    /**
     * Draws a filled circle that spans the whole 10dp square, used for place results.
     */
    private Bitmap createSmallBitmp() {
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(smallIconSize, smallIconSize, Bitmap.Config.ARGB_8888);

        int width = smallIconSize;
        int height = smallIconSize;

        Canvas canvas = new Canvas(bitmap);

        canvas.drawCircle(width/2,
                height/2,
                width/2,
                phonelixBluePain);
        return bitmap;
    }

     /**
      * The cache key is the class prefix plus the initials when Record.isPhotoIdNull reports no
      * photo, and otherwise plus the photo id. Users without a photo but with equal initials
      * therefore share one bitmap. On a cache miss the contact photo is tried first. If it cannot
      * be loaded, the initials are drawn instead, and either result is cached.
      */
     public Bitmap createBitmp(String userName, String photoId) {
        Bitmap bitmap;
        String firstLetters = getFirstLetters(userName);
        String photoName = "PhonelixMapIconGenerator";
        if (Record.isPhotoIdNull(photoId)) {
            photoName += firstLetters;
        } else {
            photoName += photoId;
        }
        bitmap = ramCache.getBitmapFromCache(photoName);
        if (bitmap == null) {
            Bitmap userBitmap;
            userBitmap = getContactBitmap(photoId);
            if (userBitmap == null) {
                bitmap = createBitmpWithText(firstLetters);
            } else {
                bitmap = createPictureBitmap(userBitmap);
            }
            ramCache.addBitmapToCache(photoName, bitmap);
        }
        return bitmap;

    }


    /**
     * Splitting on single spaces yields empty parts for leading or repeated spaces. Those parts
     * are skipped unless nothing has been collected yet, in which case they add "#". For example,
     * "Jan Novak" gives "JN", "" gives "#", and " Bob" gives "#B".
     */
    private String getFirstLetters(String name) {
        String[] spitedName = name.split(" ");
        String firstLetter = "";
        for (String aSpitedName : spitedName) {
            String aName = aSpitedName.replace(" ", "");
            if (aName.length() > 0 || firstLetter.equals("")) {
                firstLetter = firstLetter + getFirstLetter(aName);
            }
        }

        return firstLetter;
    }


    private String getFirstLetter(String name) {
        if (name.length() > 0) {
            return name.substring(0, 1);
        } else {
            return "#";
        }

    }

    /**
     * The output matches the pin background size. With centre alignment, xPos is the horizontal
     * middle, and the text baseline sits 2dp below the vertical middle.
     */
    private Bitmap createBitmpWithText(String text) {
        Bitmap markBackground = getMarkBackground();
        int width =  markBackground.getWidth();
        int height =  markBackground.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(markBackground,0,0,null);

        int xPos = (canvas.getWidth() / 2) ;

        int yPos = (int) (canvas.getHeight() /2 + 2*scale);

        canvas.drawText(text, xPos, yPos, numberPain);
        return bitmap;
    }

    private Bitmap createPictureBitmap(Bitmap bitmap) {
        Bitmap markBackground = getMarkBackground();
        Bitmap combinedBitmap = mergetBitmap(markBackground, bitmap);
        return combinedBitmap;
    }

    /**
     * A photo whose width differs from the background is scaled to an iconSize square without
     * filtering, while one of equal width is drawn as is. The photo is placed 5dp right and 1dp
     * down. A 1dp blue ring of radius iconSize/2 is then drawn, centred horizontally and 4dp above
     * the middle, to frame it.
     */
    private Bitmap mergetBitmap(Bitmap markBackground, Bitmap bitmap) {

        int iconColor = ContextCompat.getColor(context, R.color.phonelixBlue);


        if (markBackground.getWidth() != bitmap.getWidth())
            bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(markBackground.getWidth(), markBackground.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(markBackground, 0, 0, null);
        canvas.drawBitmap(bitmap, (int) (5*scale), (int) (1*scale), bitmapPain);


        Paint paint = new Paint();
        paint.setColor(iconColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * scale);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawCircle(combinedBitmap.getWidth()/2,
                combinedBitmap.getHeight()/2 - 4*scale,
                iconSize/2,
                paint);

        return combinedBitmap;
    }

    /**
     * Background for count and user pins, rasterised from the filled pin vector by
     * PhonelixPictureManager.
     */
    private Bitmap getMarkBackground() {
        int vectorRes = R.drawable.map_position_vector_fill;
        return PhonelixPictureManager.getBitmapFromVectorDrawable(context, vectorRes);
    }

    private Bitmap getLocationBitmap() {
        return getLocationBitmap(context);
    }
    /**
     * Static, so callers without an instance get the same default pin. The pin is drawn from the
     * vector only when the shared cache has no entry under DEFAUL_BITMAP_ID.
     */
    public static Bitmap getLocationBitmap(Context context) {
        Bitmap bitmap;
        RamCache ramCache = RamCache.getInstance();
        bitmap = ramCache.getBitmapFromCache(DEFAUL_BITMAP_ID);
        if (bitmap == null) {
            bitmap = PhonelixPictureManager.getBitmapFromVectorDrawable(context, R.drawable.map_position_vector);
            ramCache.addBitmapToCache(DEFAUL_BITMAP_ID, bitmap);
        }
        return bitmap;
    }

    /**
     * Loads a URL photo as an iconSize square, and any exception is logged as a warning and gives
     * null.
     */
    private Bitmap getUrlBtimap(URL photoUrl) {
        Bitmap bitmap = null;
        try {
            bitmap = PhonelixPictureManager.getBitmapFromUrlPath(context, photoUrl, iconSize, iconSize);
        } catch (Exception e) {
            Log.w(TAG,"getContactBitmap error",e);
        }
        return bitmap;
    }

    /**
     * A caught exception is logged and returns null, which makes createBitmp fall back to drawing
     * initials.
     */
    private Bitmap getContactBitmap(String photoId) {
        Bitmap bitmap = null;
        try {
            bitmap = PhonelixPictureManager.getContactBitmap(context, photoId,iconSize,iconSize);
        } catch (Exception e) {
            Log.w(TAG,"getContactBitmap error",e);
        }
        return bitmap;
    }

}
