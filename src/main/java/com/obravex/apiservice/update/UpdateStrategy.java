/*
 * Declares the update policy: when to check, which dialogs to show, whether to ignore an earlier
 * APK, which MODE_ code applies, and how to compare versions.
 */
package com.obravex.apiservice.update;

/**
 * @hide
 */
public interface UpdateStrategy {

    public static final int MODE_NO_UPDATE_DIALOG_CONTINUE = 1;
    public static final int MODE_NO_UPDATE_DIALOG_NO_CONTINUE = 2;
    public static final int MODE_SHOW_DIALOG = 3;

    public boolean shouldCheckUpdate(long now);

    public boolean shouldShowDownloadDialog();

    public boolean shouldShowInstallDialog();

    /**
     * 是否忽略已下载却未安装的更新文件
     */
    public boolean ignorePreApkFile();

    public int getUpdateShowMode(UpdateModule update);

    public boolean isNewVersion(String localVersion);
}
