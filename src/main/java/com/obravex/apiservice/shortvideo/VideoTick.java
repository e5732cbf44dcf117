/*
 * Parcelable and Serializable value that pairs a position with a title and carries an int id.
 */
package com.obravex.apiservice.shortvideo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoTick implements Parcelable, Serializable {

    /**
     * The public constructor sets only position and title, so id stays 0 until it is assigned.
     */
    public VideoTick(int position, String title) {
        this.position = position;
        this.title = title;
    }

    public int id;
    public int position;
    public String title;

    /**
     * Reads id, position and title in exactly the order writeToParcel writes them; changing one
     * order without the other would shift values between fields.
     */
    protected VideoTick(Parcel in) {
        id = in.readInt();
        position = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(position);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<VideoTick> CREATOR = new Creator<VideoTick>() {
        @Override
        public VideoTick createFromParcel(Parcel in) {
            return new VideoTick(in);
        }

        @Override
        public VideoTick[] newArray(int size) {
            return new VideoTick[size];
        }
    };
}
