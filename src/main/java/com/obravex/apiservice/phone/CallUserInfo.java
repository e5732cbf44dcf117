/*
 * Parcelable description of a person to call: employee id, display name, department, country code
 * and phone number. Build one with newUserInfo, then pass it to PhoneService.callUser or move it
 * between components through a Parcel.
 */
package com.obravex.apiservice.phone;

import android.os.Parcel;
import android.os.Parcelable;

public class CallUserInfo implements Parcelable {

    public String empId;

    public String displayName;

    public String deptName;

    public String countryCode;//国家区号

    public String phoneNum;

    /**
     * Static factory that assigns every field directly with no checks, so null or empty arguments
     * are stored exactly as given.
     */
    public static CallUserInfo newUserInfo(String empId, String displayName, String deptName, String countryCode, String phoneNum) {
        CallUserInfo newUser = new CallUserInfo();
        newUser.empId = empId;
        newUser.displayName = displayName;
        newUser.deptName = deptName;
        newUser.countryCode = countryCode;
        newUser.phoneNum = phoneNum;
        return newUser;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel order is countryCode, phoneNum, empId, displayName, deptName, which differs from
     * the declaration order. The Parcel constructor reads the same sequence, so the two methods
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.countryCode);
        dest.writeString(this.phoneNum);
        dest.writeString(this.empId);
        dest.writeString(this.displayName);
        dest.writeString(this.deptName);
    }

    public CallUserInfo() {
    }

    protected CallUserInfo(Parcel in) {
        this.countryCode = in.readString();
        this.phoneNum = in.readString();
        this.empId = in.readString();
        this.displayName = in.readString();
        this.deptName = in.readString();
    }

    public static final Creator<CallUserInfo> CREATOR = new Creator<CallUserInfo>() {
        @Override
        public CallUserInfo createFromParcel(Parcel source) {
            return new CallUserInfo(source);
        }

        @Override
        public CallUserInfo[] newArray(int size) {
            return new CallUserInfo[size];
        }
    };
}
