/*
 * Plain holder of one network check's result: a status code, the current Wi-Fi info, and flags for
 * connectivity, reachability, intranet access and whether repair is needed; toString dumps every
 * field.
 */
package com.obravex.apiservice.netcheck;

import android.net.wifi.WifiInfo;

/**
 * @Description: 网络状态模型类
 */
public class NetStateModel {

    public int networkStatus;

    public WifiInfo curWifi;

    public boolean isWifi;

    // 能够上网
    public boolean isNetworkAvailable;

    // 能够访问公司域名
    public boolean isCorpReachable;

    // 能否访问内网
    public boolean canAccessIntranet;

    public boolean needRepair;

    @Override
    public String toString() {
        // Used for logging; a null curWifi prints as "null" through string concatenation.
        return "NetStateModel{" +
                "networkStatus=" + networkStatus +
                ", curWifi=" + curWifi +
                ", isWifi=" + isWifi +
                ", isNetworkAvailable=" + isNetworkAvailable +
                ", isCorpReachable=" + isCorpReachable +
                ", canAccessIntranet=" + canAccessIntranet +
                ", needRepair=" + needRepair +
                '}';
    }
}
