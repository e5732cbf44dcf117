/*
 * Exposes certificate material for SSL connections: a keystore, a password, an SSL context, device
 * identifiers, a download reported through a success or failure callback, and an install intent.
 */
package com.obravex.apiservice.cert;

import android.content.Intent;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;

public interface CertService {

    int MODE_SECURITY = 0;
    int MODE_TOKEN = 1;

    int getAppMode();

    String getUmid();

    String getPassword();

    String getDeviceId();

    KeyStore getKeyStore();

    void download(Callback callBack);

    SSLContext getSsLContext();

    Intent getInstallIntent();

    interface Callback {
        void onSuccess();

        void onFailed();
    }

}
