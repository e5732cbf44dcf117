package com.obravex.apiservice.vpn;

import android.support.annotation.IntDef;

/**
 * @hide
 */
@IntDef({VPNError.STATE_ERROR_AUTH_FAILED, VPNError.ERROR_VPN_ALREADY_CONNECT, VPNError.STATE_ERROR_SYSTEM_FAILED, VPNError.ERROR_VPN_USER_CANCELED,
        VPNError.ERROR_VPN_GROUP_NOT_EXIST})
public @interface VPNError {
    //AuthenticationFailed,  StoppedStateError
    int STATE_ERROR_AUTH_FAILED = 0x4;
    // System Error, StoppedUnknownError
    int STATE_ERROR_SYSTEM_FAILED = 0x5;
    // VPN Already Connect
    int ERROR_VPN_ALREADY_CONNECT  = 0x6;

    // VPN server group is not exist!
    int ERROR_VPN_GROUP_NOT_EXIST = 0x7;

    // VPN 由用户取消
    int ERROR_VPN_USER_CANCELED = 0x8;
}
