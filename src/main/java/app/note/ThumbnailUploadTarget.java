/*
 * Glide target that receives the bitmap loaded from a pasted video link and starts its upload. It
 * posts a status event for the card, writes the bitmap as a JPEG in the cache directory and
 * uploads that file through FileUploader. It passes itself, the file path and the bitmap to
 * VideoUploadCallback, which builds the card's video once the upload succeeds.
 */
package app.note;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.event.note.UploadNoteVideoEvent;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.utils.CommonUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.util.BitmapFileWriter;
import app.util.FileUploader;
import app.util.UiHelper;

class ThumbnailUploadTarget extends CustomTarget<Bitmap> {
    ThumbnailUploadTarget(EditBean editBean, android.content.Context context, String videoUrl, NoteAdapter noteAdapter) {
        this.editBean = editBean;
        this.context = context;
        this.url = videoUrl;
        this.adapter = noteAdapter;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // A null bitmap is treated as a link that is not a video, and nothing is uploaded.
        if (resource != null) {

            //上传状态通知
            UploadNoteVideoEvent uploadNoteVideoEvent = new UploadNoteVideoEvent();
            uploadNoteVideoEvent.setEditBeanId(this.editBean.getId());
            uploadNoteVideoEvent.setProgress(0);
            uploadNoteVideoEvent.setComplete(false);
            uploadNoteVideoEvent.setVideoPath("正在上传视频...");
            EventBus.getDefault().post(uploadNoteVideoEvent);

            // The file name comes from the next generated id, so each upload writes its own file.
            final String jpgFilePath = CommonUtils.buildJpgPath(context.getCacheDir().getPath(), String.valueOf(SnowflakeIdGenerator.getInstance().nextId()));
            BitmapFileWriter.writeBitmap(resource, jpgFilePath);

            //图片上传
            FileUploader.upload(context, "2", new File(jpgFilePath), new VideoUploadCallback(this, jpgFilePath, resource));

        } else {
            UiHelper.showToast("这不是一个视频链接");
        }
    }

    /**
     * Package-private so VideoUploadCallback can read the bean, adapter and link directly when the
     * upload finishes.
     */
    final NoteAdapter adapter;
    final android.content.Context context;
    final EditBean editBean;
    final String url;

}
