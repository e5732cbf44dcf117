/*
 * Read-only access to the SDK's static data store: app keys by index and extra data by key. The
 * constructor throws IllegalStateException when SecurityGuardManager or the store component is
 * unavailable, so both getters can rely on a non-null component.
 */
package com.obravex.security;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class SecurityKeyStore {

  IStaticDataStoreComponent dataStoreComponent;

  SecurityKeyStore(Context context) {
    SecurityGuardManager sgm = SecurityGuardManager.getInstance(context);
    if (sgm == null) {
      throw new IllegalStateException("Failed to get SecurityGuardManager");
    }

    this.dataStoreComponent = sgm.getStaticDataStoreComp();
    if (this.dataStoreComponent == null) {
      throw new IllegalStateException("Failed to get StaticDataStoreComp");
    }
  }

  public String getAppKeyAt(int index) {
    return this.dataStoreComponent.getAppKeyByIndex(index);
  }

  public String getExtraData(String key) {
    return this.dataStoreComponent.getExtraData(key);
  }

}
