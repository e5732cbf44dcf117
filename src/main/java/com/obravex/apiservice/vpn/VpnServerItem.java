/*
 * Parcelable VPN server entry that holds a name and an address string and sorts by name without
 * regard to case. Only the address decides whether an entry is valid; the name is never checked.
 */
package com.obravex.apiservice.vpn;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;

public final class VpnServerItem implements Parcelable, Comparable<VpnServerItem> {

    private String mName;
    private String serverAddress;

    public VpnServerItem() {
    }

    public VpnServerItem(String name, String serverAddress) {
        this.mName = name;
        this.serverAddress = serverAddress;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an item built with the no-arg constructor is
     * invalid until an address is set.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(serverAddress);
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * 更新VPN地址串
     */
    public void updateServerAddress(String servers) {
        // Replaces the address just as setServerAddress does.
        serverAddress = servers;
    }

    public String getName() {
        return mName;
    }

    /**
     * Uppercases both names in the default locale before comparing, so "beta" against "Alpha"
     * becomes "BETA" against "ALPHA" and Alpha sorts first; a null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(@NonNull VpnServerItem another) {
        Locale locale = Locale.getDefault();
        return getName().toUpperCase(locale).compareTo(another.getName().toUpperCase(locale));
    }

    @Override
    public String toString() {
        // Returns only the name, which is null for an item made with the no-arg constructor.
        return mName;
    }

    /**
     * Reads the name and then the address, the same order that writeToParcel writes them.
     */
    private VpnServerItem(Parcel in) {
        mName = in.readString();
        serverAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(serverAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VpnServerItem> CREATOR = new Creator<VpnServerItem>() {
        @Override
        public VpnServerItem createFromParcel(Parcel parcel) {
            return new VpnServerItem(parcel);
        }

        @Override
        public VpnServerItem[] newArray(int i) {
            return new VpnServerItem[i];
        }
    };
}
