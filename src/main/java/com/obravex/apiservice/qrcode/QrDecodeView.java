/*
 * Declares the screen operations a QR decode flow drives: showing and dismissing progress, a
 * toast, finishing, and supplying a Context.
 */
package com.obravex.apiservice.qrcode;

import android.content.Context;

public interface QrDecodeView {
    void showProcessing();

    void dismissProcessing();

    void showToast(String message);

    void finishView();

    Context getContext();
}
