/*
 * Background AsyncTask that supplies an album image for a MyImages item, then hands it to a
 * callback on the UI thread. doInBackground first tries the local file at the item's path, decoded
 * at size 400 by FileUtil.compressUserIcon. If that yields null, it downloads the 1200 image URL,
 * writes it to the same path and decodes that file again. The result is also put in BitmapCache
 * under the path. onPostExecute passes the bitmap, possibly null, together with the path to
 * AlbumBitmapCallBack.
 */
package com.zensatra.superplan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zensatra.superplan.constant.DataInterface;
import com.zensatra.superplan.playlist.model.MyImages;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoaderTask extends AsyncTask<MyImages,Void,Bitmap> {

    private FileUtil.AlbumBitmapCallBack albumBitmapCallBack;
    private Context mContext;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step finishes.
     */
    private String path;

    public ImageLoaderTask(Context mContext, FileUtil.AlbumBitmapCallBack albumBitmapCallBack) {
        this.albumBitmapCallBack = albumBitmapCallBack;
        this.mContext = mContext;
    }

    @Override
    protected Bitmap doInBackground(MyImages... params) {
        // Only the first argument is used; execute must be given at least one MyImages.
        MyImages myImages = params[0];
        path = myImages.getPath();
        Bitmap bitmap =null;
        try {
            bitmap = FileUtil.compressUserIcon(400,path);
            if (bitmap == null){
                //如果为空，从网路加载图片，把它保存到本地；
                Bitmap resultbitmap = downLoadImage(DataInterface.getDownLoadImageUrl() + myImages.getImageurl_1200().replace("\\","/"));
                // The download is written to disk first, so the next call for this path finds the
                // local file and skips the network.
                FileUtil.saveOutput(resultbitmap, path);
                //图像分辨率低点，这里设置为400；
                bitmap = FileUtil.compressUserIcon(400,path);
            }
            BitmapCache.getInstance().addCacheBitmap(path,bitmap);
        }catch (NumberFormatException e){
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        albumBitmapCallBack.setImageViewBitmap(bitmap,path);
    }

    /**
     * 按照url链接下载图像文件；
     * @param imageurl
     * @return
     */
    private Bitmap downLoadImage(String imageurl){

        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageurl);
            conn  = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 5 s to connect and 30 s between reads.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
