/*
 * Thin wrapper over the SDK's static data encryption component for byte arrays. encrypt and
 * decrypt share the same guards and algorithm mapping: they return null when the component was
 * unavailable at construction, the data is null or the key name is empty, and any algorithm id
 * other than 16, 3, 17 or 18 is replaced with 16.
 */
package com.obravex.security;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

public class SecurityEncrypt {

  private IStaticDataEncryptComponent encryptComponent = null;

  /**
   * A missing manager throws nothing here; encryptComponent stays null, and both methods then
   * return null.
   */
  SecurityEncrypt(Context context) {
    SecurityGuardManager sgmgr = SecurityGuardManager.getInstance(context);
    if (sgmgr != null) {
      encryptComponent = sgmgr.getStaticDataEncryptComp();
    }
  }

  public byte[] encrypt(int algo, String keyName, byte[] plain) {

    if (this.encryptComponent == null || plain == null || TextUtils.isEmpty(keyName)) {
      return null;
    }

    int finalAlgo = toAlgorithmId(algo);
    if (finalAlgo == -1) {
      finalAlgo = 16;
    }

    return encryptComponent.staticBinarySafeEncryptNoB64(finalAlgo, keyName, plain);
  }

  public byte[] decrypt(int algo, String keyName, byte[] cipher) {

    if (this.encryptComponent == null || cipher == null || TextUtils.isEmpty(keyName)) {
      return null;
    }

    int finalAlgo = toAlgorithmId(algo);
    if (finalAlgo == -1) {
      finalAlgo = 16;
    }

    return encryptComponent.staticBinarySafeDecryptNoB64(finalAlgo, keyName, cipher);
  }

  private int toAlgorithmId(int algo) {
    switch (algo) {
      case 16:
        return 16;
      case 3:
        return 3;
      case 17:
        return 17;
      case 18:
        return 18;
    }

    return -1;
  }
}
