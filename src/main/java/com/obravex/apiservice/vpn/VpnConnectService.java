/*
 * Declares the VPN connection service: it manages server groups by name, connects to either an
 * address or a VpnServerItem, disconnects, and reports state through registered VpnStateListeners
 * or a monitor tied to a Context. The startVpn results are marked @CheckResult, so callers are
 * expected to act on the boolean. Listeners get the old and new VPNState codes, a VPNError code
 * with a message, and the address given to startVpn when a connect begins. Flags switch the error
 * alert and the success dialog on or off, and a permission URL is stored and read back.
 */
package com.obravex.apiservice.vpn;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import java.util.List;

/**
 *  VPN 动态连接的的服务接口
 */
public interface VpnConnectService {
    /***
     * 获取默认VPN组信息
     */
    void fetchDefaultVpnGroupInfo();

    /**
     * 通知VPN服务列表已变化
     */
    void notifyVpnServerChanged();

    /**
     * 连接VPN
     */
    @CheckResult
    boolean startVpn(@NonNull Context context, @NonNull String address,
                     VpnStateListener listener, boolean frontBackBlock);

    @CheckResult
    boolean startVpn(@NonNull Context context, @NonNull String address,
                     VpnStateListener listener);

    @CheckResult
    boolean startVpn(@NonNull Context context, @NonNull VpnServerItem connectItem, VpnStateListener listener);

    void onUserConfirmVpnConnected();

    boolean isVpnConnected();

    /**
     * 关闭VPN
     */
    void stopVpn();

    /**
     * Needs a non-null Context, and stopStateMonitor is its counterpart.
     */
    void startStateMonitor(@NonNull Context context);

    void stopStateMonitor();

    boolean registerStateListener(VpnStateListener listener);

    void unregisterStateListener(VpnStateListener listener);

    public void addOrUpdateServerGroup(String groupName, List<VpnServerItem> serverItems);

    public void addOrReplaceServerGroup(String groupName, List<VpnServerItem> serverItems);

    public void removeServerGroup(String groupName);
    public ServerGroup getServerGroup(String groupName);

    /**
     * 是否展示VPN的错误alert
     */
    boolean shouldShowVPNErrorAlert();

    void enableShowVPNErrorAlert(boolean shouldShowVPNErrorAlert);

    /**
     * 是否展示VPN成功连接的Dialog
     */
    boolean shouldShowSuccessDialog();

    /**
     * 是否展示VPN成功连接的Dialog
     * @param showSuccessDialog
     */
    void enableShowSuccessDialog(boolean showSuccessDialog);

    public interface VpnStateListener {
        void onStateChange(@VPNState int oldState, @VPNState int newState);

        void onError(@VPNError int errorCode, String exceptionMsg);

        /**
         * @param params 调用{@link #startVpn}传递的地址
         */
        void onStartConnect(String params);
    }

    public void setPermissionUrl(String url);

    public String getPermissionUrl();

    public int getCurrentVpnConnectState();
}
