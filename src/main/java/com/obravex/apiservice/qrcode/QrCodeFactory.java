/*
 * Declares a factory that returns a raw-typed AbstractQrProcessor.
 */
package com.obravex.apiservice.qrcode;

public interface QrCodeFactory {
    AbstractQrProcessor getProcessor();
}
