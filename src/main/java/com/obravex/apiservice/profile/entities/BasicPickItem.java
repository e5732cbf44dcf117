/*
 * Holds one pickable person entry as mutable fields behind the PickItem accessors and moves it
 * through Android Parcels. The two constructors with arguments build either a non-local entry
 * keyed by an employee id or a local entry built from a name and a mobile number, and isLocal
 * records which kind it is. writeToParcel and the Parcel constructor must keep the same field
 * order, because Parcel reads are positional.
 */
package com.obravex.apiservice.profile.entities;

import android.os.Parcel;

public class BasicPickItem implements PickItem {
    protected String emplId;

    protected String fullName;
    protected String realName;
    protected String nickName;
    protected String email;
    protected String dept;

    /**
     * Defaults to true, so an item from the no-argument constructor is operable until set
     * otherwise.
     */
    protected boolean isOperable = true;
    protected boolean isLocal;
    protected String mobile;
    protected String mobileCountryCode;

    public BasicPickItem() {
    }

    /**
     * Builds a non-local entry; email, dept, mobile and mobileCountryCode stay null.
     */
    public BasicPickItem(String emplId, String fullName, String realName, String nickName, boolean isOperable) {
        this.emplId = emplId;
        this.fullName = fullName;
        this.realName = realName;
        this.nickName = nickName;
        this.isOperable = isOperable;
        this.isLocal = false;
    }

    /**
     * Builds a local entry from a single name: realName copies fullName, and emplId, nickName,
     * email and dept stay null.
     */
    public BasicPickItem(String fullName, boolean isOperable, String mobile, String countryCode) {
        this.fullName = fullName;
        this.realName = fullName;
        this.isOperable = isOperable;
        this.mobile = mobile;
        this.mobileCountryCode = countryCode;
        this.isLocal = true;
    }

    @Override
    public String getEmplId() {
        return emplId;
    }

    @Override
    public void setEmplId(String emplId) {
        this.emplId = emplId;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public boolean isOperable() {
        return isOperable;
    }

    @Override
    public void setOperable(boolean isOperable) {
        this.isOperable = isOperable;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String getDept() {
        return dept;
    }

    @Override
    public void setDept(String dept) {
        this.dept = dept;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getRealName() {
        return realName;
    }

    @Override
    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    @Override
    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Reads the same flag as isLocal, so setLocal changes what both methods report.
     */
    @Override
    public boolean isLocalContact() {
        return isLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emplId);
        dest.writeString(fullName);
        dest.writeString(realName);
        dest.writeString(nickName);
        dest.writeString(email);
        dest.writeString(dept);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(isOperable ? (byte) 1 : (byte) 0);
        dest.writeByte(isLocal ? (byte) 1 : (byte) 0);
        dest.writeString(mobile);
        dest.writeString(mobileCountryCode);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in at the
     * same position in both methods, or every later field is read from the wrong slot.
     */
    protected BasicPickItem(Parcel in) {
        emplId = in.readString();
        fullName = in.readString();
        realName = in.readString();
        nickName = in.readString();
        email = in.readString();
        dept = in.readString();
        isOperable = in.readByte() != 0;
        isLocal = in.readByte() != 0;
        mobile = in.readString();
        mobileCountryCode = in.readString();
    }

    /**
     * Lets Android rebuild single instances through the protected Parcel constructor and allocate
     * typed arrays of this class.
     */
    public static final Creator<BasicPickItem> CREATOR = new Creator<BasicPickItem>() {
        @Override
        public BasicPickItem createFromParcel(Parcel source) {
            return new BasicPickItem(source);
        }

        @Override
        public BasicPickItem[] newArray(int size) {
            return new BasicPickItem[size];
        }
    };
}
