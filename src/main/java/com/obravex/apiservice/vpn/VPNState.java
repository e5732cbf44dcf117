package com.obravex.apiservice.vpn;

import android.support.annotation.IntDef;

/**
 * VPN 状态
 * 1:正在连接  2:已连接  3:未连接 5:未知
 * @hide
 */
@IntDef({VPNState.STATE_CONNECTING, VPNState.STATE_CONNECTED, VPNState.STATE_DISCONNECT,
        VPNState.UNKNOWN})
public @interface VPNState {
    // 正在连接
    int STATE_CONNECTING = 0x1;
    // 已连接
    int STATE_CONNECTED  = 0x2;
    // 未连接
    int STATE_DISCONNECT = 0x3;
    // 未知
    int UNKNOWN = 0x5;
}
