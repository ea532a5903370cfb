/*
 * Keeps decoded bitmaps by path in one shared least-recently-used cache, which getInstance creates
 * on first use.
 */
package com.zensatra.superplan.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory album thumbnails by path, bounded to an eighth of the heap.
 */
public class BitmapCache {
    private static BitmapCache instance;
    /**
     * The limit is an eighth of the heap in bytes, and sizeOf counts each bitmap by its byte
     * count. Adding past the limit evicts the least recently used entries.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String path) {
        return path == null ? null : cache.get(path);
    }

    public void addCacheBitmap(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }
}
