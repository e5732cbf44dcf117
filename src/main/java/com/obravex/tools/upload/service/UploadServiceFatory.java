/*
 * Lazily builds one UploadServiceImpl, gives it credentials read from a new Session and caches it
 * in a static field, so every later call returns that instance and ignores its context argument.
 */
package com.obravex.tools.upload.service;

import android.content.Context;

import com.obravex.tools.upload.session.Session;

public class UploadServiceFatory {

    private static UploadService service = null;

    /**
     * 创建上传服务
     */
    public static UploadService getService(Context context) {
        if (service == null) {
            UploadServiceImpl tempService = new UploadServiceImpl(context);
            Session aksk = new Session();
            String appKey = aksk.getAppKey();
            String appSecret = aksk.getAppSecret();
            tempService.setCredentials(appKey, appSecret);
            service = tempService;
        }
        return service;
    }
}
