/*
 * Finishes a link-based video once its thumbnail upload succeeds. It deletes the temporary JPEG
 * and builds a NoteVideo from the uploaded image URL, the original link and the bitmap's
 * dimensions. It then sets the video on the card's bean, plays the adapter's update animation and
 * posts a ForceSaveEvent to save the note.
 */
package app.note;

import android.graphics.Bitmap;

import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.note.NoteVideo;

import app.upload.UploadCallback;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

class VideoUploadCallback implements UploadCallback {
    VideoUploadCallback(ThumbnailUploadTarget thumbnailUploadTarget, String jpgFilePath, Bitmap resource) {
        this.thumbnailTarget = thumbnailUploadTarget;
        this.localPath = jpgFilePath;
        this.bitmap = resource;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String url, String path) {
        //删除本地文件
        File filePath = new File(localPath);
        if (filePath.exists()) {
            filePath.delete();
        }

        NoteVideo video = new NoteVideo();
        video.setImageUrl(url);
        video.setVideoUrl(thumbnailTarget.url);
        // These are the loaded bitmap's pixel sizes, which bindVideoView later uses to size the
        // thumbnail.
        video.setImgW(bitmap.getWidth());
        video.setImgH(bitmap.getHeight());
        thumbnailTarget.editBean.setNoteVideo(video);
        thumbnailTarget.adapter.playUpdateAnimation(thumbnailTarget.editBean);
        //保存笔记
        EventBus.getDefault().post(new ForceSaveEvent(this.thumbnailTarget.adapter.getNoteId2(), true));
    }

    @Override
    public void onProgress(long value, long total) {
    }

    final ThumbnailUploadTarget thumbnailTarget;
    final String localPath;
    final Bitmap bitmap;

}
