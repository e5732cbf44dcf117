package com.alibaba.cloudmeeting.appbase.network;

import java.util.HashMap;

/**
 * 网络用户信息获取接口
 */

public interface INetworkUserInfoProvider {

    /**
     * 基础用户参数
     * @return
     */
    HashMap<String, String> getBaseUserParam();

}
