/*
 * Looks up app detail records by code, opens their detail screen, and schedules or version-checks
 * app info queries.
 */
package com.obravex.apiservice.appcenter;

import android.content.Context;

public interface AppCenterService {

    AppDetailItem getAppInfoByCode(String code);

    boolean enterAppDetail(Context context, String appCode);

    boolean enterAppDetail(Context context, AppDetailItem appInfo);

    void scheduleQueryAppInfo();

    boolean checkAppInfo(String code, String version);

}
