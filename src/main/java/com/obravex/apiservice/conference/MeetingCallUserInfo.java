/*
 * Extends CallUserInfo with meeting fields and carries them across Parcel boundaries.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, with the
 * parent's data first, because a Parcel is read back sequentially.
 */
package com.obravex.apiservice.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.obravex.apiservice.phone.CallUserInfo;

public class MeetingCallUserInfo extends CallUserInfo {

    public long memberId;
    public String type;
    public long appointmentId;
    public String memberUUId;
    public String hangupType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first so that super(in) in the Parcel constructor reads them
        // back from the same position.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.memberId);
        dest.writeString(this.type);
        dest.writeLong(this.appointmentId);
        dest.writeString(this.memberUUId);
        dest.writeString(this.hangupType);
    }

    public MeetingCallUserInfo() {
    }

    protected MeetingCallUserInfo(Parcel in) {
        super(in);
        this.memberId = in.readLong();
        this.type = in.readString();
        this.appointmentId = in.readLong();
        this.memberUUId = in.readString();
        this.hangupType = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<MeetingCallUserInfo> CREATOR = new Parcelable.Creator<MeetingCallUserInfo>() {
        @Override
        public MeetingCallUserInfo createFromParcel(Parcel source) {
            return new MeetingCallUserInfo(source);
        }

        @Override
        public MeetingCallUserInfo[] newArray(int size) {
            return new MeetingCallUserInfo[size];
        }
    };
}
