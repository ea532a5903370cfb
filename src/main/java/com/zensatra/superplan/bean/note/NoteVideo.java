/*
 * Holds a video's cover image size and its image and video URLs. It implements Parcelable so it
 * can be passed between Android components as a Parcel.
 */
package com.zensatra.superplan.bean.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteVideo implements Parcelable {
    private int imgW;
    private int imgH;
    private String imageUrl;
    private String videoUrl;

    public NoteVideo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: width, height, image URL, video URL. Adding a
     * field means changing both methods in step, or values land in the wrong fields.
     */
    protected NoteVideo(Parcel in) {
        imgW = in.readInt();
        imgH = in.readInt();
        imageUrl = in.readString();
        videoUrl = in.readString();
    }

    /**
     * Android needs this public static CREATOR to rebuild instances from a Parcel. newArray
     * returns a typed array filled with nulls.
     */
    public static final Creator<NoteVideo> CREATOR = new Creator<NoteVideo>() {
        @Override
        public NoteVideo createFromParcel(Parcel in) {
            return new NoteVideo(in);
        }

        @Override
        public NoteVideo[] newArray(int size) {
            return new NoteVideo[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImgH() {
        return imgH;
    }

    public int getImgW() {
        return imgW;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgH(int imgH) {
        this.imgH = imgH;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imgW);
        dest.writeInt(imgH);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
    }
}
