package com.alibaba.cloudmeeting.appbase.network;

import java.io.Serializable;

/**
 * 网关基础数据
 */
public class AuthGateBaseData implements Serializable {

    /** 请求ID */
    public String requestId;

    /** 业务类型 */
    public String bizType;
}
