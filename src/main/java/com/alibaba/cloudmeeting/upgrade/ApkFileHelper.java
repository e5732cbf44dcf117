/*
 * Works out the apk and temp file paths for one version inside an "apk" subdirectory of cache
 * storage, creating that directory if needed. The base name is the platform name plus "_" and the
 * version, with every dot turned into an underscore. It uses the first external cache dir when
 * external storage is writable and the app's internal cache dir otherwise.
 */
package com.alibaba.cloudmeeting.upgrade;

import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.FileUtils;
import com.obravex.common.log.LiteLogger;

import java.io.File;

public class ApkFileHelper {

    private String mApkStorePath;
    private String mApkTempPath;
    private File mApkDir;

    public ApkFileHelper(String version) {
        File sdCardDir = Environment.getExternalStorageDirectory();
        String apkName = Platform.getPlatformName();
        if (!TextUtils.isEmpty(version)) {
            apkName = apkName + "_" + version;
        }
        File file = null;
        // External cache is used only if the external storage root is writable and at least one
        // external cache dir is returned.
        if (sdCardDir.canWrite()) {
            File[] files = ContextCompat.getExternalCacheDirs(Platform.getContext());
            if (files.length > 0) {
                file = files[0];
            }
        }
        if (null == file) {
            file = Platform.getContext().getCacheDir();
        }
        mApkDir = new File(file, "apk");
        if (!mApkDir.exists()) {
            mApkDir.mkdir();
        }
        // Example: platform name "app" and version "1.2.3" give "app_1_2_3", so the paths end in
        // app_1_2_3.apk and app_1_2_3.tmp.
        apkName = apkName.replace(".", "_");
        mApkStorePath = mApkDir.getAbsolutePath() + "/" + apkName + ".apk";
        mApkTempPath = mApkDir.getAbsolutePath() + "/" + apkName + ".tmp";
        LiteLogger.debug("Update", "storePath " + mApkStorePath);
    }

    public String getApkFileStorePath() {
        return mApkStorePath;
    }

    public String getApkTempFilePath() {
        return mApkTempPath;
    }

    /**
     * An empty or null path yields false without touching the file system.
     */
    public static boolean isApkFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File apkFilePath = new File(filePath);
        if (apkFilePath.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Removes the whole apk directory, so apks kept for any other version are deleted too.
     */
    public void deleteApkDir() {
        if (mApkDir != null) {
            FileUtils.deleteFile(mApkDir);
        }
    }
}
