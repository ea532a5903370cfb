/*
 * File-backed bitmap cache in the app's private "images" directory, keyed by image URL. Each URL
 * maps to a file named by the decimal String.hashCode of the URL, which can be negative.
 * putCacheBitmap writes the bitmap through FileUtil.saveOutput, and getCacheBitmap decodes that
 * file again. URLs with equal hash codes share one file.
 */
package com.zensatra.superplan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zensatra.superplan.constant.DataInterface;

import java.io.File;

public class NetWorkBitmapCache {
    private Context context;

    public NetWorkBitmapCache(Context context) {
        this.context = context;
    }

    public Bitmap getCacheBitmap(String imageurl){
        String path = getSavePath(imageurl);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // null means a cache miss.
        return BitmapFactory.decodeFile(path);
    }
    /**
     * 相对路径：
     */
    public Bitmap getCacheBitmapRelativeUrl(String relativeImageurl){
        // A relative path is first joined to the download base URL, so it maps to the same file as
        // the absolute URL it forms.
        String absoluteImageurl = DataInterface.getDownLoadImageUrl() +relativeImageurl;
        return getCacheBitmap(absoluteImageurl);
    }

    public void putCacheBitmap(String imageurl,Bitmap bitmap){
        String path = getSavePath(imageurl);
        FileUtil.saveOutput(bitmap,path);
    }
    public String getSavePath(String  imageurl){
        // getDir creates the private directory if it does not exist yet.
        String savePath = context.getDir("images", Context.MODE_PRIVATE).getPath();
        return savePath+ File.separator+imageurl.hashCode();
    }
}
