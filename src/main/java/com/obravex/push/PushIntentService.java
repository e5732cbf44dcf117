/*
 * Receives Agoo push messages, logs their fields and sends each non-empty body onward as a
 * PushMessageEvent through the bundle context. PushServiceImpl.register hands this class's name to
 * TaobaoRegister.setAgooMsgReceiveService. The error, register and unregister callbacks only write
 * debug logs.
 */
package com.obravex.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.push.PushMessageEvent;
import com.obravex.common.log.Logger;
import com.taobao.agoo.TaobaoBaseIntentService;

/**
 * 消息处理
 *
 */
public class PushIntentService extends TaobaoBaseIntentService {
    @Override
    protected void onMessage(Context context, Intent intent) {
        String body = intent.getStringExtra("body");
        String messageId = intent.getStringExtra("id");
        String typeStr = intent.getStringExtra("type");
        // task_id, message_source and notify are only logged and are not passed on to the event.
        Logger.infoFormat("pushmore", "AgooPush", "Agoo onMessage, msg: %s, id: %s, taskId: %s, source: %s, notify: %s",
            body,
            messageId,
            intent.getStringExtra("task_id"),
            intent.getStringExtra("message_source"),
            intent.getStringExtra("notify"));

        // A null or empty body returns here, after it has been logged, so no event is ever sent
        // without a body.
        if (TextUtils.isEmpty(body)) {
            return;
        }

        // The "type" extra falls back to 0 when it is missing or not a number: null or "abc" makes
        // parseInt throw and leaves 0, while "3" gives 3.
        int type = 0;
        try {
            type = Integer.parseInt(typeStr);
        } catch (Exception e) {
            // 类型无法解析时按 0 处理
        }
        BundlePlatform.getBundleContext().sendEvent(new PushMessageEvent(type, body));
    }

    @Override
    protected void onError(Context context, String errorId) {
        Logger.debugFormat("pushmore", "AgooPush", "onError, errorId: %s", errorId);
    }

    /**
     * 注册成功回调
     *
     * @param context 应用程序上下文
     * @param token   推送Token
     */
    @Override
    protected void onRegistered(Context context, String token) {
        Logger.debugFormat("pushmore", "AgooPush", "onRegistered, threadName: %s, id: %s", Thread.currentThread().getName(), token);
    }

    /**
     * 注销成功回调
     *
     * @param context 应用程序上下文
     * @param token   推送Token
     */
    @Override
    protected void onUnregistered(Context context, String token) {
        Logger.debugFormat("pushmore", "AgooPush", "onUnregistered, threadName: %s, id: %s", Thread.currentThread().getName(), token);
    }
}
