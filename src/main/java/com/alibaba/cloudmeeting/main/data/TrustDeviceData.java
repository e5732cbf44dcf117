/*
 * One entry of the trusted-device list, held in TrustDeviceDataList.deviceList. Being
 * Serializable, instances can go through standard Java serialization.
 */
package com.alibaba.cloudmeeting.main.data;

import java.io.Serializable;

/**
 * 可信任设备信息数据格式
 */
public class TrustDeviceData implements Serializable {
    /**
     * 正常状态码
     */
    public final static int NET_STATUS_NORMAL = 0;
    /**
     * 网络异常状态码
     */
    public final static int NET_STATUS_INNORMAL = 1;

    /**
     * 正常状态码
     */
    public final static int STATUS_NORMAL = 0;
    /**
     * 冻结设备状态码
     */
    public final static int STATUS_FREEZE = 1;
    /**
     * 已删除被信任设备状态码
     */
    public final static int STATUS_DELETE = 2;
    /**
     * 已锁定状态码
     */
    public final static int STATUS_LOCKED = 3;

    /**
     * vpn 正常状态码
     */
    public final static int VPN_STATUS_NORMAL = 0;
    /**
     * vpn 异常状态码
     */
    public final static int VPN_STATUS_INNORMAL = 1;


    /**
     * No field here refers to the int constants above. Their groups reuse the values 0 and 1, so a
     * raw number only has meaning against the group it is compared with.
     */
    public String accountName;
    public long certId;
    public String mac;
    public int deviceType;
    public int status;

    public String deviceName;
    public String osType;

    public long createTime;
    public long heartbeatTime;
    public  String umid;
    public long id;

    public int incStatus;
    public String accountType;

    public String tenantCode;
    public String account;
    public String organCode;
    public int vpnStatus;
}
