package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for the callback of the Luban image compressor (top.zibin:Luban, not served here):
 * told when a compression starts, and handed the compressed file or the error. The compression
 * itself is done by app.util.BitmapFileWriter.compress.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
