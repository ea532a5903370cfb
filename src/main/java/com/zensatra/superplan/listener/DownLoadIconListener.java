/*
 * Callback pair for a bitmap fetch: the decoded image on success, nothing on failure.
 */
package com.zensatra.superplan.listener;

import android.graphics.Bitmap;

/**
 * 获取网络数据回调；
 */
public interface DownLoadIconListener {
    void downLoadSuccess(Bitmap bitmap);
    void downLoadFailed();
}
