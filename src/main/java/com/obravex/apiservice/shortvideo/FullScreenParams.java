/*
 * Bundles the state that a full-screen player page needs: video id, cache key, cover, play info,
 * playing and preparing flags, current URL, speed, quality and tick list. It moves this state
 * through a Parcel. writeToParcel and the Parcel constructor walk the same ten fields in the same
 * order, which positional Parcel reads require.
 */
package com.obravex.apiservice.shortvideo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FullScreenParams implements Parcelable {
    public String vid;                              //视频资源id
    public String cacheKey;                         //当前动态id 用于缓存CLIP

    // 可序列化字段
    public String onlineCover;
    public VideoPlayInfo info;
    public boolean isplaying;
    public String curPlayUrl;
    public float mCurSpeed = 1f;
    public int curQuality;
    public boolean isPreparing = false;

    public List<VideoTick> tickDataList;

    /**
     * Sets only vid and cacheKey. Every other field keeps its default, such as speed 1 and playing
     * false, until the caller fills it in.
     */
    public FullScreenParams(String vid, String cacheKey) {
        this.vid = vid;
        this.cacheKey = cacheKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeString(this.cacheKey);
        dest.writeString(this.onlineCover);
        // VideoPlayInfo.writeToParcel writes info and does not write cachePos or mCurClip, so
        // after a round trip those two fields are 0 and null.
        dest.writeParcelable(this.info, flags);
        dest.writeByte((byte) (this.isplaying ? 1 : 0));
        dest.writeString(this.curPlayUrl);
        dest.writeFloat(this.mCurSpeed);
        dest.writeInt(this.curQuality);
        dest.writeByte((byte) (this.isPreparing ? 1 : 0));
        // writeList writes each element with writeValue, so every VideoTick must be a type Parcel
        // supports; a null list is written as a length of -1 and is read back as null.
        dest.writeList(this.tickDataList);
    }

    protected FullScreenParams(Parcel in) {
        this.vid = in.readString();
        this.cacheKey = in.readString();
        this.onlineCover = in.readString();
        this.info = in.readParcelable(VideoPlayInfo.class.getClassLoader());
        this.isplaying = in.readByte() != 0;
        this.curPlayUrl = in.readString();
        this.mCurSpeed = in.readFloat();
        this.curQuality = in.readInt();
        this.isPreparing = in.readByte() != 0;
        // readArrayList always yields an ArrayList, whatever List type was written. It needs
        // VideoTick's class loader to rebuild the elements.
        this.tickDataList = in.readArrayList(VideoTick.class.getClassLoader());
    }

    public static final Creator<FullScreenParams> CREATOR = new Creator<FullScreenParams>() {
        @Override
        public FullScreenParams createFromParcel(Parcel source) {
            return new FullScreenParams(source);
        }

        @Override
        public FullScreenParams[] newArray(int size) {
            return new FullScreenParams[size];
        }
    };
}
