/*
 * Read-only view of a user: account id and names, an optional nickname, mobile number and mobile
 * code, an avatar Uri, keyed extras and a mainland flag.
 */
package com.obravex.apiservice.login;

import android.net.Uri;
import android.support.annotation.Nullable;

public interface UserInfo {

    //相关账号是唯一的,则此接口的方法是必须实现的
    String getAccountId();

    String getAccount();

    String getFullName();

    String getName();

    @Nullable
    String getNickName();

    /**
     * 获取电话号码
     */
    @Nullable
    String getMobile();

    /**
     * 获取电话的主被叫信息 0 -大陆 1 -非大陆 2 -台湾 3 -澳门 4-香港
     */
    @Nullable
    String getMobileCode();

    Uri getAvatarUrl();

    @Nullable
    String getExtra(String key);

    boolean isMainLand();
}
