package com.obravex.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.push.ACCSPushEntity;
import com.obravex.apiservice.push.PushActionEvent;
import com.obravex.common.log.Logger;
import com.taobao.accs.base.TaoBaseService;

/**
 * Only onData does real work. Send, bind and unbind callbacks are ignored, and onResponse only
 * logs.
 */
public class CommonACCSPushService extends TaoBaseService {
    /**
     * 客户端通过ACCS向服务端发送自定义数据后的回调。
     *
     * @param service   表示哪个业务使用发送的操作。
     * @param dataId    表示此次发送数据的 ID。
     * @param errorCode 发送动作的错误码。
     * @param extraInfo 附加信息。
     */
    @Override
    public void onSendData(String service, String dataId, int errorCode, ExtraInfo extraInfo) {
    }

    /**
     * bindXXX 行为完成的回调。
     *
     * @param service   引发 bind 行为的业务名称。
     * @param errorCode bind 行为的错误码。
     * @param extraInfo 附加信息。
     */
    @Override
    public void onBind(String service, int errorCode, ExtraInfo extraInfo) {
    }

    /**
     * 服务端通过ACCS向本地发送自定义数据时回调。数据解析后以事件形式分发。
     *
     * @param service   表示哪个业务使用发送的操作。
     * @param userId    表示数据发给哪个用户。
     * @param dataId    表示此次发送数据的 ID。
     * @param bytes     表示发送过来的二进制数据。
     * @param extraInfo 附加信息。
     */
    @Override
    public void onData(String service, String userId, String dataId, byte[] bytes, ExtraInfo extraInfo) {
        // Any exception from parsing or dispatching is caught and logged here, so it never
        // propagates back into the ACCS callback.
        try {
            // The payload is parsed as JSON into ACCSPushEntity. A null result is logged with the
            // raw bytes and dropped, and no event is sent.
            ACCSPushEntity pushEntity = JSON.parseObject(bytes, ACCSPushEntity.class);
            if (pushEntity == null) {
                Logger.warnFormat("pushmore", "ACCSPushService", "onData, parse data error, empty entity:", new String(bytes));
                return;
            }
            Logger.infoFormat("pushmore", "ACCSPushService", "onData, serviceId: %s, dataId: %s, source: %s, type: %s, data:%s",
                service,
                dataId,
                pushEntity.source,
                pushEntity.type,
                pushEntity.data
            );
            // dataId travels with the entity so subscribers can relate the event to this delivery.
            BundlePlatform.getBundleContext().sendEvent(new PushActionEvent(dataId, pushEntity));
        } catch (Exception e) {
            Logger.warnFormat("pushmore", "ACCSPushService", "onData, parse data %s error", new String(bytes), e);
        }
    }

    /**
     * 服务端收到客户端 sendData 请求后，返回给客户端的回复。
     *
     * @param service   业务名称。
     * @param dataId    表示此次发送数据的 ID。
     * @param errorCode sendData 行为的错误码。
     * @param response  ACCS 发送过来的 sendData 响应。
     * @param extraInfo 附加信息。
     */
    @Override
    public void onResponse(String service, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo) {
        // The reply is only logged and is never turned into an event.
        Logger.debugFormat("pushmore", "ACCSPushService", "onResponse,  serviceId: %s, dataId: %s, errorCode: %d, response: %s.",
                service,
                dataId,
                errorCode,
                new String(response)
        );
    }

    @Override
    public void onUnbind(String service, int errorCode, ExtraInfo extraInfo) {
    }
}
