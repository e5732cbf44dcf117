/*
 * Parcelable address-book entry: name, phone number, country code, sort key, company, email,
 * postal address and avatar Uri, exposed through getters and setters. writeToParcel and the Parcel
 * constructor handle the fields in one fixed order, and LocalContactService returns lists of these
 * entries.
 */
package com.obravex.apiservice.phone;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SingleLocalContact implements Parcelable {
    //公司
    private String company;
    //邮箱
    private String email;
    //地址
    private String address;
    //用户头像
    private Uri avatarUrl;
    /**
     * These fields are protected rather than private, so subclasses can reach them. phoneNum is
     * exposed publicly only as "mobile", through getMobile and setMobile.
     */
    protected String name;
    protected String phoneNum;
    protected String countryCode;

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Declared after its accessors but written first in the Parcel.
     */
    private String sortKey;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Uri getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(Uri avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobile() {
        return phoneNum;
    }

    public void setMobile(String mobile) {
        this.phoneNum = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public SingleLocalContact() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is sortKey, company, email, address, avatarUrl, name, phoneNum, countryCode. The
     * Parcel constructor must read the same sequence, or values shift into the wrong fields.
     * writeParcelable accepts a null avatarUrl and records it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sortKey);
        dest.writeString(this.company);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeParcelable(this.avatarUrl, flags);
        dest.writeString(this.name);
        dest.writeString(this.phoneNum);
        dest.writeString(this.countryCode);
    }

    protected SingleLocalContact(Parcel in) {
        this.sortKey = in.readString();
        this.company = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        // The Uri class loader lets the Parcel recreate the stored Uri subclass, and a null
        // written by writeParcelable reads back as null.
        this.avatarUrl = in.readParcelable(Uri.class.getClassLoader());
        this.name = in.readString();
        this.phoneNum = in.readString();
        this.countryCode = in.readString();
    }

    public static final Creator<SingleLocalContact> CREATOR = new Creator<SingleLocalContact>() {
        @Override
        public SingleLocalContact createFromParcel(Parcel source) {
            return new SingleLocalContact(source);
        }

        @Override
        public SingleLocalContact[] newArray(int size) {
            return new SingleLocalContact[size];
        }
    };
}
