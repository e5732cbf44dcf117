/*
 * Registers QR code factories either as the default or under a business type key, and unregisters
 * them by that key.
 */
package com.obravex.apiservice.qrcode;

public interface QrService {
    String KEY_DECODER_NAME = "decoder";
    /**
     * 注册二维码解析器
     */
    void registerDefFactory(QrCodeFactory factory);

    /**
     * 注册有产品类型的二维码解析器（根据扫码者业务）
     */
    void registerFactory(String bizType, QrCodeFactory factory);

    void unregisterFactory(String bizType);
}
