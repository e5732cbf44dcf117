/*
 * Contract for permission checks on a restricted action or a remote user; the outcome is reported
 * through Callback as permit, reject or cancel.
 */
package com.obravex.apiservice.permssion;

import android.content.Context;

public interface PermissionService {

    void checkLimitBehaviorPermission(Context context, String action, Callback callback);

    //检测用户是否有远程权限
    void confirmHasRemotePermission(Context context, String remotePhoneNumber, String remoteUserName, Callback callback);

    interface Callback{
        void onPermit();
        void onReject();
        void onCancel();
    }
}
