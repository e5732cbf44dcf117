/*
 * Serializable holder of a user's profile. It has public mutable fields and no logic, so callers
 * read and write each field directly.
 */
package com.obravex.thanosapiservice.user;

import java.io.Serializable;

public class ThanosUserInfo implements Serializable {
    /**
     * The three gmt fields are plain longs, and this class fixes no unit or epoch for them.
     */
    public long gmtCreate;
    public long gmtModified;
    public long gmtLastLogin;
    /**
     * isDeleted is an int rather than a boolean, and its allowed values are not set here.
     */
    public int isDeleted;
    public String hrStatus;
    public String employeeCode;
    public String workNo;
    public String companyName;
    public String companyId;
    public String referId;
    public String accountType;
    public String channelCode;
    public String channelUserId;
    public String userName;
    public String nickName;
    public String realName;
    public String firstName;
    public String lastName;
    public String avatar;
    public String mobile;
    public String mobileArea;
    public String mobileAreaCode;
    public String email;
    public String token;
    public String icon;
}
