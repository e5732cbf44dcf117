/*
 * Holds header names for system headers: the X-Ca key, nonce, signature, signature-headers and
 * timestamp names, plus the plain names key and sign.
 */
package com.alibaba.cloudmeeting.appbase.network.aliyun;

/**
 * 系统头部字段
 */
public class SystemHeader {

    public static final String KEY = "key";
    public static final String SIGN = "sign";

    public static final String X_CA_KEY = "X-Ca-Key";
    public static final String X_CA_NONCE = "X-Ca-Nonce";
    public static final String X_CA_SIGNATURE = "X-Ca-Signature";
    public static final String X_CA_SIGNATURE_HEADERS = "X-Ca-Signature-Headers";
    public static final String X_CA_TIMESTAMP = "X-Ca-Timestamp";
}
