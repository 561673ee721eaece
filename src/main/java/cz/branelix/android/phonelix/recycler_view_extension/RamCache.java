/*
 * Keeps process-wide in-memory LRU caches for contact bitmaps, GIF drawables, contact names and
 * security protocol objects, plus a list of keys marked as using a default avatar. One instance is
 * shared through getInstance, and each getter returns null for a null key without touching its
 * cache. The bitmap, GIF and protocol add methods keep the first value stored for a key, while
 * names are overwritten. clearCache drops one key from every store at once, so the stores are
 * expected to share the same key, the contact number.
 */
package cz.branelix.android.phonelix.recycler_view_extension;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

/**
 * All required RAM cache data
 **/
public class RamCache {

    /* picture cache */
    private LruCache<String, Bitmap> pictureMemoryCache;
    private LruCache<String, GifDrawable> gifMemoryCache;
    private LruCache<String, String> cachedNames;
    private LruCache<String, PhonelixSecurityProtocol> securityProtocolCache;
    /**
     * Plain list, so the same key can be added more than once, and remove in clearCache takes out
     * only one occurrence.
     */
    private ArrayList<String> defaulAvatart = new ArrayList<>();

    /* singleton */
    private static RamCache instance;

    /**
     * The constructor itself stores the new object as the shared instance, which is how
     * getInstance reuses it on later calls.
     */
    private RamCache() {
        instance = this;

        /* init caches */
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is one eighth of the heap limit in KB; for example, a 256 MB limit gives
        // 262144 KB and a 32768 KB picture cache.
        int cacheSize = maxMemory / 8;
        pictureMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in KB to match the budget unit, so the cache evicts by bitmap memory
                // rather than by count.
                return bitmap.getByteCount() / 1024;
            }
        };
        // These three caches do not override sizeOf, so their limit counts entries, which is 8192
        // each in the 256 MB example.
        cachedNames = new LruCache<>(cacheSize / 4);
        gifMemoryCache = new LruCache<>(cacheSize / 4);
        securityProtocolCache = new LruCache<>(cacheSize / 4);
    }

    public static RamCache getInstance() {
        if (instance != null) return instance;
        else return new RamCache();
    }

    /* ------------------------------------------------------------------------------------------ */

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Stores only when no bitmap exists for the key, so an existing entry is kept; the lookup
        // also marks that entry as recently used.
        if (key != null && getBitmapFromCache(key) == null)
            pictureMemoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromCache(String key) {
        if (key == null) return null;
        return pictureMemoryCache.get(key);
    }

    /* ------------------------------------------------------------------------------------------ */

    public void addGifToCache(String key, GifDrawable gifFileDrawable) {
        if (getMovieFromCache(key) == null)
            gifMemoryCache.put(key, gifFileDrawable);
    }

    public GifDrawable getMovieFromCache(String key) {
        if (key == null) return null;
        return gifMemoryCache.get(key);
    }

    /* ------------------------------------------------------------------------------------------ */

    public void addPhonelixSecurityCache(String key, PhonelixSecurityProtocol protocol) {
        if (getCachedPhonelixSecurity(key) == null)
            securityProtocolCache.put(key, protocol);
    }

    public PhonelixSecurityProtocol getCachedPhonelixSecurity(String key) {
        if (key == null) return null;
        return securityProtocolCache.get(key);
    }

    /* ------------------------------------------------------------------------------------------ */

    public void addCachedName(String number, String name) {
        // Unlike the other add methods, this replaces any name already cached for the number.
        if (number != null)
            cachedNames.put(number, name);
    }

    public String getCachedName(String number) {
        if (number == null) return null;
        return cachedNames.get(number);
    }


    /* ------------------------------------------------------------------------------------------ */

    public void clearCache(String number) {
        cachedNames.remove(number);
        defaulAvatart.remove(number);
        pictureMemoryCache.remove(number);
        gifMemoryCache.remove(number);
        securityProtocolCache.remove(number);
    }

    public void clearDefaultAvatars() {
        defaulAvatart.clear();
    }

    public void putDefaultAvatart(String name){
        if(name != null)
            defaulAvatart.add(name);
    }

    /**
     * Operator precedence makes this "both null" or "number is listed"; name only matters in the
     * both-null case.
     */
    public boolean isDefaultAvatart(String number, String name){
        if(number == null && name == null||defaulAvatart.contains(number))
            return true;
        return false;
    }

    /* ------------------------------------------------------------------------------------------ */

    public void clearSecurityCache() {
        // Empties only the security cache; the other stores keep their entries.
        securityProtocolCache.evictAll();
    }

}
