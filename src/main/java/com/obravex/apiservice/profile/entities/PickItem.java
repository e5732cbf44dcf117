/*
 * Declares the read and write accessors of a pickable person entry: employee id, names, mobile and
 * country code, dept, email and an operable flag, plus whether it is a local contact. Extending
 * Parcelable makes implementations writable to an Android Parcel.
 */
package com.obravex.apiservice.profile.entities;

import android.os.Parcelable;

public interface PickItem extends Parcelable {

    String getEmplId();

    void setEmplId(String emplId);

    String getFullName();

    void setFullName(String fullName);

    String getNickName();

    void setNickName(String nickName);

    boolean isOperable();

    void setOperable(boolean isOperable);

    String getMobile();

    void setMobile(String mobile);

    String getDept();

    void setDept(String dept);

    String getEmail();

    void setEmail(String email);

    String getRealName();

    void setRealName(String realName);

    String getMobileCountryCode();

    void setMobileCountryCode(String mobileCountryCode);

    boolean isLocalContact();

}
