/*
 * Moves bytes between the app and the network on background threads and hands results back through
 * a Handler. upload posts onStart and then starts a thread that runs send. send streams the file
 * as a fixed-length POST and reads the JSON reply, and the outcome is posted as onSuccess or
 * onFailure, each followed by onComplete. fetch reads a URL fully into memory and then either
 * writes it to a path or decodes it into a Bitmap, posting onSuccess or onFailed. Both paths share
 * the static Handler and the readAll helper.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import api.constants.ApiUrls;
import app.upload.UploadCallback;
import callback.ImageCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zensatra.superplan.bean.note.EditBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Uploads files to the server and downloads images. An upload sends the file's bytes to
 * ApiUrls.uploadUrl() with its type ("0" video, "1" audio, "2" image) and name; the reply body
 * carries the absolute URL the file is served at. Callbacks run on the main thread.
 */
public class FileUploader {
    /**
     * Bound to the main Looper, so every callback posted through it may touch views.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that case gives false, the same as having no
        // active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static void uploadFile(Context context, String type, File file, UploadCallback callback) {
        upload(context, type, file, callback);
    }

    /** Uploads the local image an EditBean holds. */
    public static void upload(Context context, EditBean bean, UploadCallback callback) {
        // The bean's content is read as a local file path, and type "2" sends it as an image.
        upload(context, "2", new File(bean.getContent().toString()), callback);
    }

    public static void uploadImage(Context context, EditBean bean, UploadCallback callback) {
        upload(context, "2", new File(bean.getContent().toString()), callback);
    }

    public static void upload(Context context, final String type, final File file, final UploadCallback callback) {
        // onStart is queued before the thread starts, so on the main thread it always comes ahead
        // of every onProgress and the final callback.
        main.post(callback::onStart);
        new Thread(() -> {
            String url = null;
            // Any IOException or runtime error from send, such as a network error, a non-JSON
            // reply or a missing field, leaves url null. A reply whose code is not "1" also
            // returns null, so both cases end as a failure.
            try {
                url = send(type, file, callback);
            } catch (IOException | RuntimeException e) {
                // reported below as a failure
            }
            final String result = url;
            main.post(() -> {
                if (result != null) {
                    // onSuccess gets the served URL and the file name, then onComplete gets the
                    // URL and the local path. On failure, onComplete gets an empty URL instead.
                    callback.onSuccess(result, file.getName());
                    callback.onComplete(result, file.getPath());
                } else {
                    callback.onFailure();
                    callback.onComplete("", file.getPath());
                }
            });
        }).start();
    }

    private static String send(String type, File file, UploadCallback callback) throws IOException {
        // Encoding keeps names with spaces or non-ASCII characters intact in the query; for
        // example "my photo.jpg" becomes "my+photo.jpg".
        String name = URLEncoder.encode(file.getName(), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiUrls.uploadUrl() + "?type=" + type + "&name=" + name).openConnection();
        final long total = file.length();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // Sets Content-Length to the file size and streams the body without buffering all of it.
        // Writing a different number of bytes than total makes the connection throw.
        conn.setFixedLengthStreamingMode(total);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] buf = new byte[64 * 1024];
            long sent = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                sent += n;
                final long current = sent;
                // Each chunk posts the running total. When every read fills the buffer, a 150 KiB
                // file reports 64, 128 and then 150 KiB.
                main.post(() -> callback.onProgress(total, current));
            }
        } catch (IOException | RuntimeException e) {
            // The connection is closed before rethrowing, and upload then reports the exception as
            // a failure.
            conn.disconnect();
            throw e;
        }
        try (InputStream in = conn.getInputStream()) {
            String reply = new String(readAll(in), StandardCharsets.UTF_8);
            // The reply must have the form {"body":{"code":...,"url":...}}. Only code "1" yields
            // the URL; any other code returns null.
            JsonObject body = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("body");
            return "1".equals(body.get("code").getAsString()) ? body.get("url").getAsString() : null;
        } finally {
            conn.disconnect();
        }
    }

    public static void download(Context context, String url, ImageCallback callback) {
        fetch(url, null, callback);
    }

    /** Saves the file at url to targetPath as it is (a GIF keeps its frames). */
    public static void downloadGif(Context context, String url, String targetPath, ImageCallback callback) {
        fetch(url, targetPath, callback);
    }

    private static void fetch(final String url, final String targetPath, final ImageCallback callback) {
        new Thread(() -> {
            Bitmap bitmap = null;
            boolean ok;
            try {
                URLConnection conn = new URL(url).openConnection();
                byte[] data;
                try (InputStream in = conn.getInputStream()) {
                    data = readAll(in);
                } finally {
                    // Only HTTP connections have disconnect; for other schemes, closing the stream
                    // is the whole cleanup.
                    if (conn instanceof HttpURLConnection) {
                        ((HttpURLConnection) conn).disconnect();
                    }
                }
                // With a target path, the raw bytes are written unchanged. Without one they are
                // decoded, and decodeByteArray returns null for data it cannot decode, which still
                // counts as success.
                if (targetPath != null) {
                    try (OutputStream out = new FileOutputStream(targetPath)) {
                        out.write(data);
                    }
                } else {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                ok = true;
            } catch (IOException e) {
                // Both network errors and errors writing to targetPath end as onFailed.
                ok = false;
            }
            final Bitmap result = bitmap;
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    // result is null when the data was saved to targetPath instead of being
                    // decoded.
                    callback.onSuccess(result);
                } else {
                    callback.onFailed();
                }
            });
        }).start();
    }

    /**
     * Reads until the stream ends and holds the whole body in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
