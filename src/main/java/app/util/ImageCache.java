/*
 * Maps image keys to files in the app's private "images" directory, then decodes bitmaps from
 * those files and writes bitmaps to them. A single shared instance is created lazily.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import api.constants.ApiUrls;

public class ImageCache {
    private static ImageCache instance;
    private Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept, and any later context argument is ignored.
     */
    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    public Bitmap decodeBitmapFile(String key) {
        return BitmapFactory.decodeFile(getImagePath(key));
    }

    /**
     * The key is prefixed with ApiUrls.imagesUrl() before hashing, so it finds a file only if
     * saveImage was called with that full URL.
     */
    public Bitmap loadImage(String key) {
        return decodeBitmapFile(ApiUrls.imagesUrl() + key);
    }

    // Cached images are stored under the app's "images" directory, named by the key's hash code.
    public String getImagePath(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Because files are named by hashCode, two different keys with equal hash codes share one
        // file.
        return this.context.getDir("images", 0).getPath() + File.separator + key.hashCode();
    }

    public void saveImage(String key, Bitmap bitmap) {
        BitmapFileWriter.writeToFile(bitmap, getImagePath(key));
    }
}
