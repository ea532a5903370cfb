package com.zensatra.superplan.playlist.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensatra.superplan.db.model.MyImage;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of a plan unit: local path and the two uploaded sizes.
 */
public class MyImages implements Parcelable {
    private String userid;
    private Long planunitid;
    private String planid;
    private String path;
    private String displayName;
    private String imageurl_400;
    private String imageurl_1200;
    private String createtime;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Long getPlanunitid() {
        return planunitid;
    }

    public void setPlanunitid(Long planunitid) {
        this.planunitid = planunitid;
    }

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageurl_400() {
        return imageurl_400;
    }

    public void setImageurl_400(String imageurl_400) {
        this.imageurl_400 = imageurl_400;
    }

    public String getImageurl_1200() {
        return imageurl_1200;
    }

    public void setImageurl_1200(String imageurl_1200) {
        this.imageurl_1200 = imageurl_1200;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public MyImages() {
    }

    // Travels in intents between the album and the picture viewer.
    protected MyImages(Parcel in) {
        userid = in.readString();
        planunitid = (Long) in.readValue(Long.class.getClassLoader());
        planid = in.readString();
        path = in.readString();
        displayName = in.readString();
        imageurl_400 = in.readString();
        imageurl_1200 = in.readString();
        createtime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeValue(planunitid);
        dest.writeString(planid);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeString(imageurl_400);
        dest.writeString(imageurl_1200);
        dest.writeString(createtime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyImages> CREATOR = new Creator<MyImages>() {
        @Override
        public MyImages createFromParcel(Parcel in) {
            return new MyImages(in);
        }

        @Override
        public MyImages[] newArray(int size) {
            return new MyImages[size];
        }
    };

    /** The older screens' form of a unit's images (big = 1200, small = 400); null stays null. */
    public static List<MyImages> fromImages(List<MyImage> images) {
        if (images == null) {
            return null;
        }
        List<MyImages> list = new ArrayList<>();
        for (MyImage image : images) {
            MyImages item = new MyImages();
            item.userid = image.getUserid();
            item.planunitid = image.getPlanunitid();
            item.planid = String.valueOf(image.getPlanid());
            item.path = image.getPath();
            item.displayName = image.getDisplayName();
            item.imageurl_400 = image.getImageurl_small();
            item.imageurl_1200 = image.getImageurl_big();
            item.createtime = image.getCreatetime();
            list.add(item);
        }
        return list;
    }

    /** The reverse of fromImages, for a unit the older screens fill in. */
    public static List<MyImage> toImages(List<MyImages> images) {
        if (images == null) {
            return null;
        }
        List<MyImage> list = new ArrayList<>();
        for (MyImages item : images) {
            MyImage image = new MyImage();
            image.setUserid(item.userid);
            if (item.planunitid != null) {
                image.setPlanunitid(item.planunitid);
            }
            if (item.planid != null && item.planid.matches("\\d+")) {
                image.setPlanid(Long.parseLong(item.planid));
            }
            image.setPath(item.path);
            image.setDisplayName(item.displayName);
            image.setImageurl_small(item.imageurl_400);
            image.setImageurl_big(item.imageurl_1200);
            image.setCreatetime(item.createtime);
            list.add(image);
        }
        return list;
    }
}
