/*
 * Holds one player's playback state under a fixed playerId and offers three ways to change it.
 * resetVideoInfo restores the defaults in place, copyConfigInfo copies every field except playerId
 * into another instance, and clone builds a new instance with the same playerId. The object is
 * both Parcelable and Serializable, and the two paths drop different fields. Java serialization
 * skips the transient cachePos, mCurClip and scaleMode, while the Parcel path skips cachePos and
 * mCurClip but keeps scaleMode.
 */
package com.obravex.apiservice.shortvideo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoPlayInfo implements Parcelable, Serializable, Cloneable {
    /**
     * Final and assigned only in the constructors, so resetVideoInfo and copyConfigInfo never
     * change it.
     */
    public final String playerId;
    public String playUrl;
    public int curTimePos = 0;
    public transient int cachePos = 0;                  //缓冲进度
    public int totalTime;
    /**
     * Not written to a Parcel and transient for serialization, so it survives only in-process
     * copies. copyConfigInfo and clone share the same Bitmap object rather than copying its
     * pixels.
     */
    public transient Bitmap mCurClip;                    //视频帧数据
    public String playerType;
    public float speed = 1;
    public boolean muteOn = true;
    public boolean circlePlay = false;
    public transient int scaleMode = 2;
    public String vid;

    public VideoPlayInfo(String playerId) {
        this.playerId = playerId;
    }

    /**
     * Mutates and returns the same instance, so every holder of it sees the reset. The values
     * written here match the field initializers, so a reset object matches a newly built one with
     * the same playerId.
     */
    public static VideoPlayInfo resetVideoInfo(VideoPlayInfo param) {
        if (param == null) {
            return null;
        }
        param.playUrl = null;
        param.curTimePos = 0;
        param.speed = 1;
        param.totalTime = 0;
        param.cachePos = 0;
        param.mCurClip = null;
        param.muteOn = true;
        param.playerType = null;
        param.circlePlay = false;
        param.vid = null;
        param.scaleMode = 2;
        return param;
    }

    /**
     * Returns null for a null dst, and resets dst instead of copying when src is null. For
     * example, copying a src with curTimePos 3000 gives dst curTimePos 3000 while dst keeps its
     * own playerId.
     */
    public static VideoPlayInfo copyConfigInfo(VideoPlayInfo dst, VideoPlayInfo src) {
        if (dst == null) {
            return null;
        }
        if (src == null) {
            return resetVideoInfo(dst);
        }
        dst.playUrl = src.playUrl;
        dst.curTimePos = src.curTimePos;
        dst.cachePos = src.cachePos;
        dst.speed = src.speed;
        dst.totalTime = src.totalTime;
        dst.mCurClip = src.mCurClip;
        dst.muteOn = src.muteOn;
        dst.playerType = src.playerType;
        dst.circlePlay = src.circlePlay;
        dst.scaleMode = src.scaleMode;
        dst.vid = src.vid;
        return dst;
    }

    @Override
    public Object clone() {
        VideoPlayInfo info = new VideoPlayInfo(playerId);
        info.playUrl = this.playUrl;
        info.curTimePos = this.curTimePos;
        info.cachePos = this.cachePos;
        info.totalTime = this.totalTime;
        info.speed = this.speed;
        info.mCurClip = this.mCurClip;
        info.muteOn = this.muteOn;
        info.playerType = this.playerType;
        info.circlePlay = this.circlePlay;
        info.scaleMode = this.scaleMode;
        info.vid = this.vid;
        return info;
    }

    @Override
    public String toString() {
        return "VideoPlayInfo{" +
                "playerId='" + playerId + '\'' +
                ", playUrl='" + playUrl + '\'' +
                ", curTimePos=" + curTimePos +
                ", totalTime=" + totalTime +
                ", mCurClip=" + mCurClip +
                ", playerType='" + playerType + '\'' +
                ", speed=" + speed +
                ", muteOn=" + muteOn +
                ", circlePlay=" + circlePlay +
                ", scaleMode=" + scaleMode +
                ", vid='" + vid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor exactly, because reads are
        // positional; a new field belongs at the same position in both methods.
        dest.writeString(this.playerId);
        dest.writeString(this.playUrl);
        dest.writeInt(this.curTimePos);
        dest.writeInt(this.totalTime);
        dest.writeString(this.playerType);
        dest.writeFloat(this.speed);
        dest.writeByte(this.muteOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.circlePlay ? (byte) 1 : (byte) 0);
        dest.writeInt(this.scaleMode);
        dest.writeString(this.vid);
    }

    /**
     * Fields missing from the Parcel keep their initializer values, so after unparcelling cachePos
     * is 0 and mCurClip is null.
     */
    protected VideoPlayInfo(Parcel in) {
        this.playerId = in.readString();
        this.playUrl = in.readString();
        this.curTimePos = in.readInt();
        this.totalTime = in.readInt();
        this.playerType = in.readString();
        this.speed = in.readFloat();
        this.muteOn = in.readByte() != 0;
        this.circlePlay = in.readByte() != 0;
        this.scaleMode = in.readInt();
        this.vid = in.readString();
    }

    public static final Creator<VideoPlayInfo> CREATOR = new Creator<VideoPlayInfo>() {
        @Override
        public VideoPlayInfo createFromParcel(Parcel source) {
            return new VideoPlayInfo(source);
        }

        @Override
        public VideoPlayInfo[] newArray(int size) {
            return new VideoPlayInfo[size];
        }
    };
}
