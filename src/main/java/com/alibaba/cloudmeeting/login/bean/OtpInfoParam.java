/*
 * Request body pairing a unique code with the device id, OS type and OTP code; the three inner
 * values are set together through its constructor.
 */
package com.alibaba.cloudmeeting.login.bean;

public class OtpInfoParam {
    public String uniqueCode;
    public OtpInfoParamInner otpInfo;

    public static class OtpInfoParamInner {
        public String deviceId;
        public String osType;
        public String otpCode;

        public OtpInfoParamInner(String deviceId, String osType, String otpCode) {
            this.deviceId = deviceId;
            this.osType = osType;
            this.otpCode = otpCode;
        }
    }
}
