// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk): read-only keys handed out by the security box.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index);

    String getExtraData(String key);
}
