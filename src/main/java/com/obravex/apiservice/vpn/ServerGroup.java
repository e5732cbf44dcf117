/*
 * Declares a named group of VPN server entries that also holds its connection mode: either one
 * automatic address, or a route the user picks, as the two ConnectMode values give. Entries can be
 * found by name or by address, added or replaced, removed by name, and listed in full. Setting an
 * auto address also switches the group to automatic mode, as its Javadoc states. KEY_DEFAULT_GROUP
 * is a shared string key for the default group.
 */
package com.obravex.apiservice.vpn;

import android.support.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

public interface ServerGroup {
    String KEY_DEFAULT_GROUP = "default_group";

    /**
     * 指定连接方式（默认点对点、可选择线路）
     *
     * @hide
     */
    @IntDef({ConnectMode.MODE_AUTO, ConnectMode.MODE_USER_SELECT})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE})
    @interface ConnectMode {
        // SOURCE retention keeps ConnectMode out of compiled classes; its only role is letting
        // lint flag ints other than 1 and 2 wherever the annotation is used, such as on
        // getConnectMode.
        int MODE_AUTO = 1;         // 点对点
        int MODE_USER_SELECT = 2;  // 选择线路
    }

    /**
     * 返回当前组的连接模式
     *
     * @hide
     */
    public
    @ConnectMode
    int getConnectMode();

    /**
     * 将组连接方式指定为自动连接方式
     *
     * @hide
     */
    public void setToAutoConnectMode();

    /**
     * @hide
     */
    public boolean changeAutoConnectMode(String serverInfoName);

    /**
     * 返回自动连接的服务器地址(IP 或者url，取决于服务器本身)
     *
     * @hide
     */
    public String getAutoConnectAddress();

    /**
     * 获取组名
     *
     * @hide
     */
    public String getGroupName();

    /**
     * 获取当前组指定的下一个连接服务
     *
     * @hide
     */
    public String getNextConnectAddress();

    /**
     * 当前组是否已设置自动连接的VPN服务器
     *
     * @hide
     */
    public boolean hasValidAutoAddress();

    /**
     * 设置自动连接：连接方式切换到 自动连接。
     *
     * @hide
     */
    public void setAutoConnectAddress(String address);

    /**
     * VPN线路添加、替换
     *
     * @hide
     */
    public boolean addServerInfo(VpnServerItem item);

    /**
     * VPN线路删除
     *
     * @hide
     */
    public void removeServerInfo(String name);

    /**
     * 根据线路名称获取VPN线路对象
     *
     * @hide
     */
    public VpnServerItem getServerInfoByName(String name);

    /**
     * 根据线路地址获取VPN线路对象
     *
     * @hide
     */
    public VpnServerItem getServerInfoByAddress(String address);

    /**
     * 获取所有VPN线路对象
     *
     * @hide
     */
    public List<VpnServerItem> getAllServerItems();
}
