/*
 * Downloads an update APK over HTTP on an IO thread. The data goes into a temp file that is
 * renamed to the final .apk path, and progress and outcome go to the callback, posted on the main
 * thread. downloadApk validates the input, derives both paths from ApkFileHelper, announces the
 * start with itself as the cancel handle, then clears the apk directory and calls download. cancel
 * sets a volatile flag that is checked before connecting, on each read and after the loop;
 * cancellation reports code 1 and other failures report code 2. The temp file is removed in the
 * finally block whatever the outcome.
 */
package com.alibaba.cloudmeeting.upgrade;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.R;
import com.obravex.apiservice.update.ApkFileDownLoader;
import com.obravex.apiservice.update.UpdateModule;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkFileDownloaderImpl implements ApkFileDownLoader {

    private static final String TAG = "ApkFileDownLoaderImpl";

    private volatile boolean isCanceled;

    @Override
    public void downloadApk(final FragmentActivity activity, final UpdateModule update,
                            final DownloadCallback callback) {

        // Without a callback there is no way to report anything, so the download is not attempted.
        if (callback == null) {
            return;
        }

        // A missing update or an empty URL fails at once with code 2 on the calling thread, before
        // any start notification.
        if (update == null || TextUtils.isEmpty(update.getUrl())) {
            callback.onFailed(2, Platform.getContext().getString(R.string.update_invalid_url));
            return;
        }

        // apk 文件存储路径
        final ApkFileHelper apkFileHelper = new ApkFileHelper(update.getVersion());
        final File apkFile = new File(apkFileHelper.getApkFileStorePath());
        final File floderTemp = new File(apkFileHelper.getApkTempFilePath());
        // Reset here so that a cancel from an earlier download does not stop this one.
        isCanceled = false;
        // The second argument is true only when the update status is exactly 1.
        callback.onStartDownload(activity, (update.getUpdateStatus() == 1)?true:false, this);

        SchedulerUtils.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                // Deletes the whole apk directory, including earlier downloads, so mkdirs must
                // recreate the parent before the temp file can be opened.
                apkFileHelper.deleteApkDir();
                floderTemp.getParentFile().mkdirs();
                download(floderTemp, apkFile, update.getUrl(), update.getFileSize(), callback);
            }
        });
    }

    @NonNull
    protected HttpURLConnection getHttpURLConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        return conn;
    }

    void download(final File floderTemp, final File apkFile, String downPath, int fileSize, final DownloadCallback callback) {
        if (isCanceled) {
            SchedulerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(1, "User canceled");
                }
            });
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection connection = null;
        try {
            // The offset is always 0, so total counts bytes from the start of the file.
            int startOffset = 0;
            connection = getHttpURLConnection(new URL(downPath));
            connection.connect();
            final int responseCode = connection.getResponseCode();
            long fileLength = -1;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    // A positive size from the update data takes precedence; otherwise the
                    // server's Content-Length is used.
                    fileLength = (fileSize > 0) ? fileSize : connection.getContentLength();
                    is = new BufferedInputStream(connection.getInputStream());
                    break;
                }
                // Any code other than 200, redirects included, is logged and reported as failure
                // code 2 with the code in the message.
                default:
                    Logger.debugFormat(
                            "MainApp",
                            TAG,
                            "response code error:%d ",
                            new Object[]{responseCode});
                    SchedulerUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(2, Platform.getContext().getString(R.string.update_network_error, responseCode));
                        }
                    });
                    return;
            }

            final int bufferLength = 2048;
            final byte[] buffer = new byte[bufferLength];
            os = new FileOutputStream(floderTemp);
            long total = startOffset;
            int progress = 0;
            int percent = 0;
            int length;
            final long size = fileLength;
            // The volatile flag is read after each read returns, so a cancel takes effect within
            // one 2048-byte chunk, and that chunk is not written.
            while ((length = is.read(buffer)) != -1) {
                if (isCanceled) {
                    break;
                }
                total += length;
                os.write(buffer, 0, length);
                // Example: 1024 bytes so far of a 2048-byte size gives 1024 * 100 / 2048 = 50.
                progress = (int) (total * 100 / size);
                // Progress is posted only when the whole percentage rises, so at most about one
                // post per percent reaches the main thread.
                if (percent < progress) {
                    final int p = progress;
                    SchedulerUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(p);
                        }
                    });
                    percent = progress;
                }
            }
            if (isCanceled) {
                SchedulerUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(1, "User canceled");
                    }
                });
                return;
            }

            // A final progress value is posted after the loop even if it equals the last posted
            // one.
            progress = (int) (total * 100 / size);
            final int p = progress;
            SchedulerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(p);
                }
            });

            // The temp file and the .apk share one directory, so the rename moves the finished
            // file without copying it.
            boolean result = floderTemp.renameTo(apkFile);
            if (result) {
                SchedulerUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(apkFile);
                    }
                });
            } else {
                SchedulerUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(2, Platform.getContext().getString(R.string.update_internal_error));
                    }
                });
            }
        } catch (Exception e) {
            Logger.debugThrowable("MainApp", TAG, "download exception ", e);
            SchedulerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(2, Platform.getContext().getString(R.string.update_internal_error));
                }
            });
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != connection) {
                connection.disconnect();
            }
            // After a successful rename the temp file no longer exists, so this removes only a
            // partial or failed download.
            if (floderTemp != null && floderTemp.exists()) {
                floderTemp.delete();
            }
        }
    }

    @Override
    public void cancel() {
        isCanceled = true;
    }
}
