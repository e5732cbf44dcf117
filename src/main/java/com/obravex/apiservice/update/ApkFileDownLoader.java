/*
 * Declares an APK downloader that takes an UpdateModule and reports through DownloadCallback,
 * whose methods are all marked to run on the main thread; cancel stops the download, and the
 * callback's Javadoc states which events fire on cancel or error.
 */
package com.obravex.apiservice.update;

import android.support.annotation.MainThread;
import android.support.v4.app.FragmentActivity;

import java.io.File;

/**
 * @hide
 */
public interface ApkFileDownLoader {

    void downloadApk(FragmentActivity activity, UpdateModule module, DownloadCallback callback);

    void cancel();

    /**
     * 回调机制要求：
     * 下载前或下载过程中用户取消下载：立即通知onStartDownload()，onCompleted()不回调
     * 下载出错：立即回调错误，如果下载出错，不回调onStartDownload和完成回调
     * */
    interface DownloadCallback {

        public static final int EVENT_USER_CANCEL = 1;
        public static final int EVENT_EXCEPTION = 2;

        @MainThread
        void onStartDownload(FragmentActivity activity, boolean isSilent, ApkFileDownLoader loader);
        @MainThread
        void onProgress(int progress);
        @MainThread
        void onFailed(int failType,String errMsg);
        @MainThread
        void onCompleted(File apkFile);
    }
}
