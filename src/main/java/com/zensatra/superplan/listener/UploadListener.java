/*
 * Callback for an upload: the server's result string on success, nothing on failure.
 */
package com.zensatra.superplan.listener;

/**
 * 网络数据回调：
 */
public interface UploadListener {
    void uploadSuccess(String result);
    void uploadFailed();
}
