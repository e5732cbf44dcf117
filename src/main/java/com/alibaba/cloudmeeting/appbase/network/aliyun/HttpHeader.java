/*
 * Holds header names for optional HTTP request headers: standard ones such as Accept and Date,
 * plus X-Ca-Nonce and X-Ca-Stage. X_CA_NONCE has the same value as SystemHeader.X_CA_NONCE.
 */
package com.alibaba.cloudmeeting.appbase.network.aliyun;

/**
 * Http消息体中可选的头部字段
 */
public class HttpHeader {

    public static final String HTTP_HEADER_ACCEPT = "Accept";
    public static final String HTTP_HEADER_CONTENT_MD5 = "Content-MD5";
    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HTTP_HEADER_DATE = "Date";
    public static final String HTTP_HEADER_USER_AGENT = "User-Agent";

    public static final String X_CA_NONCE = "X-Ca-Nonce";
    public static final String X_CA_STAGE = "X-Ca-Stage";

}
