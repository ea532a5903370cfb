/*
 * Downloads an APK over HTTP into a local file and opens the system installer for it.
 * startDownload shows a horizontal progress dialog, held in a static field, and runs downloadFile
 * on a new thread, which reports byte counts to that dialog. On success the File is posted to the
 * caller's Handler with code 9999; the handler side is expected to pass it to installApk.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdater {
    private static ProgressDialog progressDialog;

    /**
     * Returns the local file, or null if any step throws; pd may be null, and then no progress is
     * reported.
     */
    public static File downloadFile(ProgressDialog pd, String apkUrl, String address) {
        File file = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(apkUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(60000);
            is = conn.getInputStream();
            if (pd != null) {
                pd.setMax(conn.getContentLength());
            }
            file = new File(address);
            // An existing file of the same size is taken as already downloaded
            if (file.exists() && file.length() == conn.getContentLength()) {
                // For example, a 2,048,000-byte file on disk and a Content-Length of 2,048,000
                // skips the copy and returns the existing file; an unknown length of -1 never
                // matches, so the body is always copied.
                pd.dismiss();
                is.close();
            } else {
                fos = new FileOutputStream(file);
                // Copies in 1 KB chunks and sets the dialog to the running byte total after each
                // chunk.
                byte[] buf = new byte[1024];
                int len = 0;
                int total = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    total += len;
                    if (pd != null) {
                        pd.setProgress(total);
                    }
                }
                fos.flush();
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releases whatever is still open when an exception stopped the copy midway; a second
            // close of an already closed stream is ignored.
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void startDownload(Context context, final Handler handler, final String url, final String target) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("更新");
        progressDialog.setMessage("正在下载");
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(false);
        // This button only hides the dialog; the worker thread keeps downloading and still posts
        // the result.
        progressDialog.setButton("后台下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = downloadFile(progressDialog, url, target);
                if (file != null) {
                    Message msg = handler.obtainMessage();
                    // Receivers must test for this what code and cast obj to File; on failure
                    // nothing is posted.
                    msg.what = 9999;
                    msg.obj = file;
                    handler.sendMessage(msg);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.example.superplan.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
