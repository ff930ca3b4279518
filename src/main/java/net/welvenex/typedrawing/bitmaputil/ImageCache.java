package net.welvenex.typedrawing.bitmaputil;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded images, keyed by file path. Its size is a share of the app's
 * maximum memory, counted in kilobytes of bitmap data.
 */
public class ImageCache {

    private LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams cacheParams) {
        // With 0.25 and a 256 MB heap the cache holds 64 MB of bitmaps.
        int memCacheSize = Math.max(1, Math.round(cacheParams.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024));
        memoryCache = new LruCache<String, Bitmap>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    /**
     * Drops the cached image of key, so the next load reads the file again.
     */
    public void removeBitmap(String key) {
        if (key == null) {
            return;
        }
        memoryCache.remove(key);
    }

    public static class ImageCacheParams {
        private float memCacheSizePercent = 0.1f;

        /**
         * The share of the app's maximum memory the cache may use, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }
}
