/*
 * Holds the server's update-check result and exposes it as an UpdateModule for the downloader and
 * as an Event. Every getter reads upgradeReleaseInfo and returns an empty string or 0 when it is
 * null.
 */
package com.alibaba.cloudmeeting.upgrade.bean;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;
import com.alibaba.footstone.framework.Event;
import com.obravex.apiservice.update.UpdateModule;

import java.io.Serializable;

/**
 * 检查更新数据返回实体
 */
public class UpgradeData extends AuthGateBaseData implements Event, UpdateModule {


  public UpgradeInfo upgradeReleaseInfo;
  public boolean isForceUpdate() {
    // Only the value 1 means forced; 0, any other number or missing info all mean optional.
    if (upgradeReleaseInfo != null) {
      return upgradeReleaseInfo.isForceUpgrade == 1;
    }
    return false;
  }

  @Override
  public int getUpdateStatus() {
    return 0;
  }

  @Override
  public int getThreadMode() {
    return 2;
  }

  /**
   * Version name, version and short version all return the same field.
   */
  @Override
  public String getVersionName() {
    return upgradeReleaseInfo != null ? upgradeReleaseInfo.curAppModuleVersion : "";
  }

  @Override
  public String getVersion() {
    return upgradeReleaseInfo != null ? upgradeReleaseInfo.curAppModuleVersion : "";
  }

  @Override
  public String getShortVersion() {
    return upgradeReleaseInfo != null ? upgradeReleaseInfo.curAppModuleVersion : "";
  }

  @Override
  public String getUpdateTip() {
    return upgradeReleaseInfo != null ? upgradeReleaseInfo.appModuleDesc : "";
  }

  @Override
  public String getUrl() {
    return upgradeReleaseInfo != null ? upgradeReleaseInfo.appModulePackagePath : "";
  }

  @Override
  public int getFileSize() {
    // The long size is cast to int, so sizes past Integer.MAX_VALUE wrap: 3,000,000,000 becomes
    // -1,294,967,296.
    return upgradeReleaseInfo != null ? (int) upgradeReleaseInfo.appModulePackageSize : 0;
  }

  public static class UpgradeInfo implements Serializable {
    //是否需要更新
    public boolean needUpgrade;
    //是否需要强制更新
    public int isForceUpgrade;
    //当前最新版本
    public String curAppModuleVersion;
    //版本介绍
    public String appModuleDesc;
    //apk包存放路径
    public String appModulePackagePath;
    //apk大小
    public long appModulePackageSize;
    /**
     * Used as the upgrade dialog's title, with appModuleDesc as its message.
     */
    public String titleName;

    public UpgradeInfo() {
    }
  }
}
