/*
 * Plain share payload that Android can pass between components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, and the framework
 * rebuilds instances through CREATOR.
 */
package com.netease.huatian.module.sns;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享的类
 */
public class ShareBean implements Parcelable {
    public String title;
    public Bitmap bitmap;
    /**
     * String fields start empty rather than null; only title and bitmap start null.
     */
    public String comment = "";
    public String longcomment = "";
    public String shortcomment = "";
    public String imagePath = "";
    public int which;
    public int shareType;
    public String url = "";

    public ShareBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including imagePath twice; the
     * second read overwrites the first. Changing either side alone shifts every later field.
     */
    private ShareBean(Parcel in) {
        title = in.readString();
        bitmap = in.readParcelable(null);
        comment = in.readString();
        longcomment = in.readString();
        shortcomment = in.readString();
        imagePath = in.readString();
        which = in.readInt();
        shareType = in.readInt();
        url = in.readString();
        imagePath = in.readString();
    }

    public static final Parcelable.Creator<ShareBean> CREATOR = new Parcelable.Creator() {

        public ShareBean createFromParcel(Parcel in) {
            return new ShareBean(in);
        }

        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }

    };

    @Override
    public int describeContents() {
        // Returning 0 flags no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(bitmap, flags);
        dest.writeString(comment);
        dest.writeString(longcomment);
        dest.writeString(shortcomment);
        dest.writeString(imagePath);
        dest.writeInt(which);
        dest.writeInt(shareType);
        dest.writeString(url);
        dest.writeString(imagePath);
    }
}
