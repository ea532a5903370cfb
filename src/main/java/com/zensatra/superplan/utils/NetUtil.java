/*
 * Checks connectivity, loads user icons through Glide and uploads plan images. Both upload methods
 * build a URL with the plan ids as query parameters and hand it to upload. upload sends the file
 * on a new thread and reports the outcome on the main thread through the listener, so callers may
 * touch views in the callbacks.
 */
package com.zensatra.superplan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zensatra.superplan.constant.DataInterface;
import com.zensatra.superplan.listener.UploadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Network helpers of the older plan screens, on DataInterface's URLs. */
public class NetUtil {
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows a user's icon, round if circle; refresh skips the cached copy. */
    public static void setImageIcon(String userid, ImageView view, boolean circle, boolean refresh) {
        RequestBuilder<?> request = Glide.with(view).load(DataInterface.getUserIconUrl(userid));
        if (circle) {
            request = request.circleCrop();
        }
        if (refresh) {
            // Turning off both the memory and the disk cache makes Glide fetch the icon from the
            // server again instead of showing a copy it kept.
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        request.into(view);
    }

    public static void uploadPlanSurface(Context context, Long planId, String path, UploadListener listener) {
        upload(DataInterface.getUploadSurfaceUrl() + "?planid=" + planId, path, listener);
    }

    public static void uploadImageFile(Context context, Long planId, Long planUnitId, String path, UploadListener listener) {
        upload(DataInterface.getUploadImageUrl() + "?planid=" + planId + "&planunitid=" + planUnitId, path, listener);
    }

    /** Posts the file's bytes; the reply's JSON text goes to uploadSuccess on the main thread. */
    private static void upload(final String url, final String path, final UploadListener listener) {
        // The handler is bound to the main looper, so the callbacks run on the UI thread whichever
        // thread calls upload.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String reply = null;
            HttpURLConnection conn = null;
            try {
                // Both callers have already started a query with "?", so the file name is appended
                // with "&". The name is added without URL encoding.
                conn = (HttpURLConnection) new URL(url + "&name=" + new File(path).getName()).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                try (OutputStream out = conn.getOutputStream()) {
                    // The whole file is read into memory and sent as the raw POST body.
                    out.write(Files.readAllBytes(new File(path).toPath()));
                }
                // Only a 200 reply yields a result. Any other code leaves reply null, so it is
                // reported as a failure, the same as an exception.
                if (conn.getResponseCode() == 200) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            text.write(buf, 0, n);
                        }
                    }
                    reply = text.toString("UTF-8");
                }
            } catch (Exception e) {
                // reported as a failure below
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // reply is copied into a final local because the posted lambda can only capture
            // effectively final values.
            final String result = reply;
            main.post(() -> {
                if (result != null) {
                    listener.uploadSuccess(result);
                } else {
                    listener.uploadFailed();
                }
            });
        }).start();
    }
}
