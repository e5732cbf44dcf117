/*
 * Declares push setup: opening the cloud channel with an application Context and binding an
 * account.
 */
package com.obravex.thanosapiservice.push;

import android.content.Context;

public interface IAliyunPushService {
    void initCloudChannel(Context applicationContext);

    void bindAccount(String account);
}
