/*
 * Contract for uploading one file or several, with results and failures returned through
 * UploadCallback; the constants are negative error codes for the failure cases their names give.
 */
package com.obravex.tools.upload.service;

import com.obravex.tools.upload.entities.UploadEntity;

import java.io.File;
import java.util.ArrayList;

public interface UploadService {

    int CODE_NETWORK_ERROR = -204;
    int CODE_SERVER_ERROR = -203;
    int CODE_TOKEN_ERROR = -205;
    int CODE_SIZE_OVERRUN = -206;

    interface UploadCallback {
        /**
         * 返回上传结果，如果失败则返回null
         */
        void onResult(ArrayList<UploadEntity> result);

        /**
         * 返回失败原因
         * @param code 错误码
         * @param msg 错误消息
         */
        void onError(int code, String msg);
    }

    /**
     * The single-file form is the one UploadImgService calls.
     */
    void uploadFile(File file, UploadCallback callback);
    void uploadFile(File[] files, UploadCallback callback);
}
