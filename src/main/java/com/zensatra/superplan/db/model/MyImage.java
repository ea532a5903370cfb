/*
 * Describes one image attached to a plan unit: owner and plan ids, display name, local path, large
 * and small URLs, creation time, and width and height kept as strings. It can move between Android
 * components as a Parcelable, through CREATOR, the Parcel constructor and writeToParcel, or
 * through Java serialization. Fields are public and are also exposed by getters and setters.
 */
package com.zensatra.superplan.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyImage implements Parcelable, Serializable {
    public String userid;
    public long planunitid;
    public String displayName;
    public long planid;
    public String path;
    public String imageurl_big;
    public String imageurl_small;
    public String createtime;
    public String width;
    public String height;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getPlanunitid() {
        return planunitid;
    }

    public void setPlanunitid(long planunitid) {
        this.planunitid = planunitid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getPlanid() {
        return planid;
    }

    public void setPlanid(long planid) {
        this.planid = planid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageurl_big() {
        return imageurl_big;
    }

    public void setImageurl_big(String imageurl_big) {
        this.imageurl_big = imageurl_big;
    }

    public String getImageurl_small() {
        return imageurl_small;
    }

    public void setImageurl_small(String imageurl_small) {
        this.imageurl_small = imageurl_small;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public MyImage() {
        super();
    }


    /**
     * Rebuilds an instance from a Parcel. Fields must be read in exactly the order writeToParcel
     * writes them, because a Parcel carries no field names. Reordering or adding a field on one
     * side only shifts every later value.
     */
    protected MyImage(Parcel in) {
        userid = in.readString();
        planunitid = in.readLong();
        displayName = in.readString();
        planid = in.readLong();
        path = in.readString();
        imageurl_big = in.readString();
        imageurl_small = in.readString();
        createtime = in.readString();
        width = in.readString();
        height = in.readString();
    }

    /**
     * Parcelable requires this creator. createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<MyImage> CREATOR = new Creator<MyImage>() {
        @Override
        public MyImage createFromParcel(Parcel in) {
            return new MyImage(in);
        }

        @Override
        public MyImage[] newArray(int size) {
            return new MyImage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is the read order of the Parcel constructor: userid, planunitid,
        // displayName, planid, path, both URLs, createtime, width, height. The flags argument is
        // not used.
        parcel.writeString(userid);
        parcel.writeLong(planunitid);
        parcel.writeString(displayName);
        parcel.writeLong(planid);
        parcel.writeString(path);
        parcel.writeString(imageurl_big);
        parcel.writeString(imageurl_small);
        parcel.writeString(createtime);
        parcel.writeString(width);
        parcel.writeString(height);
    }
}
