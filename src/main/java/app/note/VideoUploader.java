/*
 * Uploads a video picked for a note in stages. On an IO thread it checks the video's type, length
 * and bitrate and copies it into the cache. Back on the main thread, it decodes a bitmap from the
 * copy as a cover image, saves and compresses that as a JPEG and uploads it. Only after the cover
 * upload succeeds does it upload the video. UploadTask is a builder holding the source uri, the
 * edit bean id and the callback; the check also fills in its width, height and rotation, which the
 * final success callback reads.
 */
package app.note;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zensatra.superplan.bean.model.VideoInfo;
import com.zensatra.superplan.utils.CommonUtils;

import java.io.File;

import app.util.BitmapFileWriter;
import app.util.FileUploader;
import app.util.UiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import top.zibin.luban.OnCompressListener;

public class VideoUploader {

    /**
     * Returns a fresh task; set the edit bean id, uri and callback before calling start.
     */
    public static UploadTask newUploadTask(Context context) {
        return new UploadTask(context);
    }

    public static class UploadTask {

        private UploadCallback callback;
        private Uri uri;
        /**
         * 0 means unset, and start refuses to run while it stays 0.
         */
        private long editBeanId = 0L;
        /**
         * Written on the IO thread during the check and read later when the video upload succeeds.
         */
        public int width, height, rotation;
        private Context context;

        public UploadTask(Context context) {
            this.context = context;
        }

        public UploadTask setEditBeanId(long editBeanId) {
            this.editBeanId = editBeanId;
            return this;
        }

        public UploadTask setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public UploadTask setCallback(UploadCallback callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            if (editBeanId == 0L) {
                UiHelper.showToast("editBeanId can not be empty, please set the value.");
                return;
            }
            VideoUploader.upload(context, this);
        }
    }

    private static void showFormatToast() {
        UiHelper.showToast("只能上传mp4格式的视频，请转换格式后再上传");
    }

    private static void showDurationToast() {
        UiHelper.showToast("只能上传小于6分钟的视频");
    }

    private static void showBitrateToast() {
        UiHelper.showToast("只能上传小于3500kbps比特率的视频，请处理后再上传");
    }

    /**
     * 开始上传
     */
    private static void notifyStarted(UploadTask uploadTask) {
        // Needs a non-null callback; every caller checks for one before posting this.
        uploadTask.callback.onStart(uploadTask.editBeanId);
    }

    private static void showInfoError() {
        UiHelper.showToast("获取视频信息失败");
    }

    /**
     * Runs on the IO scheduler, so every toast is posted to the UI thread, which requires the
     * context to be an Activity. A rejected video emits nothing and never completes, so the stream
     * simply ends quietly after the toast.
     */
    private static void checkAndCompress(UploadTask uploadTask,
                                         Context context,
                                         ObservableEmitter<File> emitter) throws Exception {
        VideoInfo videoInfo = CommonUtils.getVideoInfo(uploadTask.uri);
        String filePath = BitmapFileWriter.getFilePath(context, uploadTask.uri);
        if (videoInfo != null) {
            //拿到视频的宽度高度和旋转角度
            uploadTask.width = videoInfo.getWidth();
            uploadTask.height = videoInfo.getHeight();
            uploadTask.rotation = videoInfo.getRotation();
            // The video is rejected only when the mime type is not video/mp4 and the path also
            // does not end in .mp4; either one passing is enough.
            if (!"video/mp4".equalsIgnoreCase(videoInfo.getMimeType())
                    && (filePath == null || !filePath.toLowerCase().endsWith(".mp4"))) {
                //不是mp4,不能上传
                ((Activity) context).runOnUiThread(VideoUploader::showFormatToast);
                return;
            } else if (videoInfo.getDuration() / 1000 > 360) {
                //视频长度不能大于6分钟
                ((Activity) context).runOnUiThread(VideoUploader::showDurationToast);
                return;
            } else if (videoInfo.getBitrate() <= 3500000) {
                //码率不能大于3500kbps
                if (uploadTask.callback != null) {
                    ((Activity) context).runOnUiThread(() -> notifyStarted(uploadTask));
                }
                // The video is copied into the cache, and all later steps, including the final
                // delete, work on this copy and not on the user's original.
                File file = BitmapFileWriter.copyToCacheFile(context, uploadTask.uri);
                emitter.onNext(file);
            } else {
                ((Activity) context).runOnUiThread(VideoUploader::showBitrateToast);
            }
        } else {
            ((Activity) context).runOnUiThread(VideoUploader::showInfoError);
        }
    }

    private static void onFileReady(Context context, UploadTask uploadTask, File file)
            throws Exception {
        compressAndUpload(context, uploadTask, file.getPath());
    }

    @SuppressLint("CheckResult")
    public static void upload(Context context, UploadTask uploadTask) {
        // Exceptions from reading the video info or copying the file reach the error consumer,
        // which shows the generic info-error toast.
        Observable.<File>create(emitter ->
                checkAndCompress(uploadTask, context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> onFileReady(context, uploadTask, file),
                        throwable -> showInfoError());
    }

    /**
     * Glide decodes a bitmap from the cached video file to use as the cover image; everything
     * after that runs as nested callbacks.
     */
    private static void compressAndUpload(Context context, UploadTask uploadTask, String path) {
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            Bitmap resource,
                            Transition<? super Bitmap> transition) {
                        // 生成封面图
                        String jpgName = CommonUtils.getFileNameWithoutExtension(path);
                        // The cover JPEG is named after the video's base name and written to the
                        // app cache directory.
                        String jpgPath =
                                (CommonUtils.buildJpgPath(context.getCacheDir().getPath(), jpgName));
                        BitmapFileWriter.saveBitmap(resource, jpgPath);
                        // The compress error and start hooks are empty, so a failed compression
                        // stops the chain with no callback to the task.
                        BitmapFileWriter.compress(context, jpgPath, new OnCompressListener() {
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // The cover is uploaded first, and the video upload starts only
                                // from this upload's success.
                                FileUploader.uploadFile(context, "2", file, new app.upload.UploadCallback() {

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onProgress(long totalSize, long currentSize) {

                                    }

                                    @Override
                                    public void onSuccess(String coverImage, String info) {
                                        // Both the compressed cover and the uncompressed JPEG are
                                        // removed once the cover is uploaded.
                                        file.delete();
                                        File jpgFile = new File(jpgPath);
                                        if (jpgFile.exists()) {
                                            jpgFile.delete();
                                        }
                                        final File videoFile = new File(path);
                                        //上传视频文件
                                        FileUploader.uploadFile(context, "0",
                                                videoFile, new app.upload.UploadCallback() {
                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onSuccess(String videoUrl, String info) {
                                                        if (uploadTask.callback != null) {
                                                            int newWidth, newHeight;
                                                            // A rotation of 90 or 270 swaps the stored size to
                                                            // match how the video is shown: for example,
                                                            // 1920x1080 at rotation 90 is reported as 1080x1920.
                                                            if (uploadTask.rotation == 90 ||
                                                                    uploadTask.rotation == 270) {
                                                                newWidth = uploadTask.height;
                                                                newHeight = uploadTask.width;
                                                            } else {
                                                                newWidth = uploadTask.width;
                                                                newHeight = uploadTask.height;
                                                            }
                                                            uploadTask.callback.onSuccess(
                                                                    uploadTask.editBeanId, coverImage,
                                                                    videoUrl, newWidth, newHeight);
                                                        }
                                                        videoFile.delete();
                                                    }

                                                    @Override
                                                    public void onProgress(long totalSize,
                                                                           long currentSize) {
                                                        if (uploadTask.callback != null) {
                                                            // The float cast avoids integer division: 5 of 20
                                                            // gives 0.25, and a totalSize of 0 gives NaN or
                                                            // Infinity.
                                                            uploadTask.callback.onProgress(uploadTask.editBeanId,
                                                                    (float) currentSize / totalSize);
                                                        }
                                                    }
                                                });
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Every method gets the task's edit bean id so the caller can find which note item to update;
     * only onStart is posted to the UI thread by this code.
     */
    public interface UploadCallback {
        void onStart(long editBeanId);

        void onProgress(long editBeanId, float progress);

        void onSuccess(long editBeanId, String coverImage, String videoUrl,
                       int width, int height);
    }
}
