package com.zensatra.superplan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zensatra.superplan.constant.DataInterface;
import com.zensatra.superplan.playlist.model.MyImages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image files of the older plan screens: scaled decoding, saving, album thumbnails loaded in the
 * background and plan covers from the image server.
 */
public class FileUtil {

    /** Told on the main thread when an album image was loaded (bmp may be null). */
    public interface AlbumBitmapCallBack {
        void setImageViewBitmap(Bitmap bmp, String imagePath);
    }

    /**
     * Decodes the image at path, halved until its longer side is at most about maxSize pixels;
     * null when there is no such image.
     */
    public static Bitmap compressUserIcon(int maxSize, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves bitmap as a JPEG at path; a null bitmap writes nothing. */
    public static void saveOutput(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The cached thumbnail of the image, or null while ImageLoaderTask loads it for callBack. */
    public static Bitmap getAlbumBitmap(Context context, MyImages image, AlbumBitmapCallBack callBack) {
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(image.getPath());
        if (bitmap == null) {
            new ImageLoaderTask(context, callBack).execute(image);
        }
        return bitmap;
    }

    /**
     * Shows the local file at localPath when there is one, else the image server's file for the
     * relative url. Returns false when there is neither a file nor a url.
     */
    public static boolean setNetWorkImageBitmap(Context context, ImageView imageView, String url, String localPath) {
        Bitmap local = compressUserIcon(imageView.getWidth() > 0 ? imageView.getWidth() : 400, localPath);
        if (local != null) {
            imageView.setImageBitmap(local);
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Glide.with(context).load(DataInterface.getDownLoadImageUrl() + url.replace("\\", "/")).into(imageView);
        return true;
    }
}
