package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import top.zibin.luban.OnCompressListener;

/**
 * Files of the app: saved pictures and notes (getSaveDir), bitmaps written as JPEG, picked
 * content copied into the cache, the cache's size and clearing, and image compression for
 * uploads.
 */
public class BitmapFileWriter {
    private final File saveDir;

    /** Makes sure the directory for saved pictures and notes exists. */
    public BitmapFileWriter() {
        saveDir = new File(getRootPath(), Environment.DIRECTORY_PICTURES + File.separator + "SuperPlan");
        saveDir.mkdirs();
    }

    /** The save directory, ending with a separator. */
    public String getSaveDir() {
        return saveDir.getPath() + File.separator;
    }

    public File writeTextFile(String name, String content) {
        File file = new File(saveDir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file;
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Writes bitmap as a JPEG (quality 90) to path, creating its directory. */
    public static boolean writeBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return writeBitmap(bitmap, path);
    }

    public static boolean save(Bitmap bitmap, String path) {
        return writeBitmap(bitmap, path);
    }

    public static boolean writeToFile(Bitmap bitmap, String path) {
        return writeBitmap(bitmap, path);
    }

    /** The file path of uri: its own path for file: URIs, the media column or a cache copy else. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // not a media store URI
        }
        File copy = copyToCacheFile(context, uri);
        return copy == null ? null : copy.getPath();
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /** Copies the content behind uri into the cache directory under its display name (a file's own name). */
    public static File copyToCacheFile(Context context, Uri uri) {
        String name = "file".equals(uri.getScheme()) ? new File(uri.getPath()).getName() : "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                String displayName = new File(cursor.getString(0)).getName();
                if (!displayName.isEmpty() && !".".equals(displayName) && !"..".equals(displayName)) {
                    name = displayName;
                }
            }
        } catch (RuntimeException ignored) {
            // keep the generated name
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    /** Bytes in the internal and external cache directories. */
    public static long getCacheSize(Context context) {
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Compresses the image at path to a JPEG of at most 1280 px on its longer side in the cache
     * directory and hands that file to listener.
     */
    public static void compress(Context context, String path, OnCompressListener listener) {
        listener.onStart();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        if (bitmap != null && writeBitmap(bitmap, out.getPath())) {
            listener.onSuccess(out);
        } else {
            listener.onError(new IOException("cannot compress " + path));
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
