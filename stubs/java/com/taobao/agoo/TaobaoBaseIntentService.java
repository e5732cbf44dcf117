// Stand-in for the Agoo push SDK (com.taobao.agoo): the service that receives Agoo messages. Each
// intent started at it is handed to onMessage.
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoBaseIntentService extends IntentService {
    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(getApplicationContext(), intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String token);

    protected abstract void onUnregistered(Context context, String token);
}
