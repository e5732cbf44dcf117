// Stand-in for the ACCS push SDK (com.taobao.accs): the app receiver handed to ACCSClient.bindApp.
package com.taobao.accs;

import java.util.Map;

public interface IAppReceiver {
    void onData(String userId, String dataId, byte[] data);

    void onBindApp(int code);

    void onUnbindApp(int code);

    void onBindUser(String userId, int code);

    void onUnbindUser(int code);

    void onSendData(String dataId, int code);

    String getService(String service);

    Map<String, String> getAllServices();
}
