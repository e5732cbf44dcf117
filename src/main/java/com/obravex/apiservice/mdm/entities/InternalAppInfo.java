/*
 * Parcelable record of one internal app as described in JSON: identity, display text, status,
 * install type, download location, version, and file checksum and size. Fastjson fills the public
 * fields by name. The Parcel constructor and writeToParcel copy every field, so the record can be
 * passed across Android Parcel boundaries.
 */
package com.obravex.apiservice.mdm.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class InternalAppInfo implements Parcelable{

    public String appCode;
    public String appIdentifier;
    public String appName;
    public String appDesc;
    public String status;
    public String iconUrl;
    public String osType;
    public String installType;
    public String downloadUrl;
    public int internalVersionCode;
    public String fileMD5;
    public long fileSize;
    /**
     * Fastjson reads and writes this field under the JSON key "version" rather than the field
     * name.
     */
    @JSONField(name = "version")
    public String versionName;

    public InternalAppInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all thirteen fields in a fixed order, and the Parcel constructor below reads them
     * back in exactly this order. Adding or moving a field means changing both methods together,
     * or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appCode);
        dest.writeString(this.appIdentifier);
        dest.writeString(this.appName);
        dest.writeString(this.appDesc);
        dest.writeString(this.status);
        dest.writeString(this.iconUrl);
        dest.writeString(this.osType);
        dest.writeString(this.installType);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.internalVersionCode);
        dest.writeString(this.fileMD5);
        dest.writeLong(this.fileSize);
        dest.writeString(this.versionName);
    }

    protected InternalAppInfo(Parcel in) {
        this.appCode = in.readString();
        this.appIdentifier = in.readString();
        this.appName = in.readString();
        this.appDesc = in.readString();
        this.status = in.readString();
        this.iconUrl = in.readString();
        this.osType = in.readString();
        this.installType = in.readString();
        this.downloadUrl = in.readString();
        this.internalVersionCode = in.readInt();
        this.fileMD5 = in.readString();
        this.fileSize = in.readLong();
        this.versionName = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, so the field must stay public, static
     * and named CREATOR.
     */
    public static final Creator<InternalAppInfo> CREATOR = new Creator<InternalAppInfo>() {
        @Override
        public InternalAppInfo createFromParcel(Parcel source) {
            return new InternalAppInfo(source);
        }

        @Override
        public InternalAppInfo[] newArray(int size) {
            return new InternalAppInfo[size];
        }
    };
}
