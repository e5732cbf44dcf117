// Stand-in for the ACCS push SDK (com.taobao.accs): the base service that receives ACCS data for a
// service id. Without a server nothing arrives, so the callbacks are only called by whoever delivers data.
package com.taobao.accs.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TaoBaseService extends Service {
    /** Extra information that comes with a delivery. */
    public static class ExtraInfo {
    }

    public abstract void onData(String service, String userId, String dataId, byte[] bytes, ExtraInfo extraInfo);

    public abstract void onBind(String service, int errorCode, ExtraInfo extraInfo);

    public abstract void onUnbind(String service, int errorCode, ExtraInfo extraInfo);

    public abstract void onSendData(String service, String dataId, int errorCode, ExtraInfo extraInfo);

    public abstract void onResponse(String service, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
