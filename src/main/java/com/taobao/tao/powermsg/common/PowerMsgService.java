/*
 * Gives callers one static entry point to the message channel and forwards every call to an
 * implementation that is loaded by reflection on first use and cached in a shared static field.
 * Sends, pulls, reports and dispatcher registration go straight to that implementation. Subscribes
 * are checked against SubscribeCache on each call: when the delayed mode is on, the request is
 * parked and sent later, otherwise it goes straight through. Unsubscribes always pass through
 * SubscribeCache, which can cancel a subscribe that is still pending instead of forwarding
 * anything.
 */
package com.taobao.tao.powermsg.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tao.messagekit.core.utils.MsgLog;

import java.util.Map;

/**
 * 消息通道
 */
public class PowerMsgService {
    private static final String TAG = "PowerMsgService";
    /**
     * Cached implementation that every static method here and SubscribeCache reach through
     * getImpl; it stays null until a reflective load succeeds.
     */
    private static IPowerMsgService instance;

    /**
     * Synchronized so that concurrent first calls load the implementation only once. It builds the
     * named class with its no-argument constructor. If that fails, the exception is printed, null
     * is returned, and the next call tries again.
     */
    public synchronized static IPowerMsgService getImpl() {
        if (instance == null) {
            try {
                instance = (IPowerMsgService) Class.forName("com.taobao.tao.powermsg.PowerMsgRouter").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * 注册消息分发器
     * @param targetBiz
     * @param dispatcher
     * @return
     */
    public static int registerDispatcher(int targetBiz, @NonNull IPowerMsgDispatcher dispatcher) {
        // Same as the filtered overload with a null filter.
        return getImpl().registerDispatcher(targetBiz, null, dispatcher);
    }

    /**
     * 注册消息分发器
     * @param targetBiz
     * @param filter
     * @param dispatcher
     * @return
     */
    public static int registerDispatcher(int targetBiz, @Nullable String filter,  IPowerMsgDispatcher dispatcher) {
        return getImpl().registerDispatcher(targetBiz, filter, dispatcher);
    }

    /**
     * 设置订阅方式
     * @param targetBiz
     * @param topic
     * @param mode
     */
    @Deprecated
    public static void setSubscribeMode(final int targetBiz, final String topic, final int mode){
        getImpl().setSubscribeMode(targetBiz, topic, mode);
    }

    /**
     * 设置消息获取方式
     * @param targetBiz
     * @param topic
     * @param type
     */
    public static void setMsgFetchMode(int targetBiz, @NonNull final String topic, int type){
        getImpl().setMsgFetchMode(targetBiz, topic, type);
    }

    /**
     * 订阅消息
     * @param targetBiz
     * @param topic
     * @param required
     * @param callback
     * @param context
     */
    public static void subscribe(int targetBiz, @NonNull String topic, String required, @Nullable IPowerMsgCallback callback, Object... context){
        // The delay decision is made again on every call, by comparing this process's random
        // bucket with a remote threshold. In delayed mode the request replaces any subscribe still
        // pending in SubscribeCache.
        if (SubscribeCache.getInstance().useDelaySubscribe()){
            MsgLog.i(TAG, "use delay subscribe topic=", topic);
            // Identity and subscribePolicy are both null here, so the pending request matches a
            // later unSubscribe only if its policy is also null.
            SubscribeCache.SubscribeOrUnsubscribeRequest request = SubscribeCache.getInstance().obtainRequest(targetBiz, topic, null, required, null, callback, context);
            SubscribeCache.getInstance().subscribe(request);
        }else{
            MsgLog.i(TAG, "not use delay subscribe topic=", topic);
            // The direct path also passes a null subscribePolicy.
            getImpl().subscribe(targetBiz, topic, required, null, callback, context);
        }
    }

    public static void subscribe(int targetBiz, @NonNull String topic, String required, String subscribePolicy, @Nullable IPowerMsgCallback callback, Object... context){
        if (SubscribeCache.getInstance().useDelaySubscribe()){
            MsgLog.i(TAG, "use delay subscribe topic=", topic);
            SubscribeCache.SubscribeOrUnsubscribeRequest request = SubscribeCache.getInstance().obtainRequest(targetBiz, topic, null, required, subscribePolicy, callback, context);
            SubscribeCache.getInstance().subscribe(request);
        }else{
            MsgLog.i(TAG, "not use delay subscribe topic=", topic);
            getImpl().subscribe(targetBiz, topic, required, subscribePolicy, callback, context);
        }
    }

    /**
     * Identity is stored as the request's channel. It is forwarded to the implementation but is
     * not part of request equality.
     */
    public static void subscribe(int targetBiz, @NonNull String topic, @NonNull String identity, String required, String subscribePolicy, @Nullable IPowerMsgCallback callback, Object... context){
        if (SubscribeCache.getInstance().useDelaySubscribe()){
            MsgLog.i(TAG, "use delay subscribe topic=", topic);
            SubscribeCache.SubscribeOrUnsubscribeRequest request = SubscribeCache.getInstance().obtainRequest(targetBiz, topic, identity, required, subscribePolicy, callback, context);
            SubscribeCache.getInstance().subscribe(request);
        }else{
            MsgLog.i(TAG, "not use delay subscribe topic=", topic);
            getImpl().subscribe(targetBiz, topic, identity, required, subscribePolicy, callback, context);
        }
    }

    /**
     * 直接走订阅流程，不走延迟订阅处理
     * @param targetBiz
     * @param topic
     * @param required
     * @param subscribePolicy
     * @param callback
     * @param context
     */
    @Deprecated
    public static void subscribeDirectly(int targetBiz, @NonNull String topic, String required, String subscribePolicy, @Nullable IPowerMsgCallback callback, Object... context){
        // Always bypasses SubscribeCache, whatever useDelaySubscribe returns.
        getImpl().subscribeDirectly(targetBiz, topic, required, subscribePolicy, callback, context);
    }

    /**
     * 退订消息
     * @param targetBiz
     * @param topic
     * @param required
     * @param callback
     * @param context
     */
    public static void unSubscribe(int targetBiz, @NonNull String topic, String required, @Nullable IPowerMsgCallback callback, Object... context){
        // Unsubscribes go through SubscribeCache even when delayed subscribe is off. If the
        // pending subscribe has the same bizCode, topic and policy, both are dropped and nothing
        // reaches the implementation. Otherwise the unsubscribe is forwarded at once with a null
        // identity.
        MsgLog.i(TAG, "use delay unSubscribe topic=", topic);
        // Only bizCode, topic and policy decide the match. Required, callback and context may
        // differ, and the callbacks of the cancelled pair are not invoked here.
        SubscribeCache.SubscribeOrUnsubscribeRequest request = SubscribeCache.getInstance().obtainRequest(targetBiz, topic, null, required, null, callback, context);
        SubscribeCache.getInstance().unSubscribe(request);
    }

    public static void unSubscribe(int targetBiz, @NonNull String topic, String required, String subscribePolicy, @Nullable IPowerMsgCallback callback, Object... context){
        MsgLog.i(TAG, "use delay unSubscribe topic=", topic);
        SubscribeCache.SubscribeOrUnsubscribeRequest request = SubscribeCache.getInstance().obtainRequest(targetBiz, topic, null, required, subscribePolicy, callback, context);
        SubscribeCache.getInstance().unSubscribe(request);
    }

    /**
     * Identity is carried as the request's channel to the forwarded unsubscribe, but it does not
     * affect whether a pending subscribe is cancelled.
     */
    public static void unSubscribe(int targetBiz, @NonNull String topic, @NonNull String identity, String required, String subscribePolicy, @Nullable IPowerMsgCallback callback, Object... context){
        MsgLog.i(TAG, "use delay unSubscribe topic=", topic);
        SubscribeCache.SubscribeOrUnsubscribeRequest request = SubscribeCache.getInstance().obtainRequest(targetBiz, topic, identity, required, subscribePolicy, callback, context);
        SubscribeCache.getInstance().unSubscribe(request);
    }


    /**
     * 发送Power消息
     * @param targetBiz
     * @param event
     * @param callback
     * @param context
     */
    public static void sendMessage(int targetBiz, @NonNull PowerMessage event, @Nullable IPowerMsgCallback callback, Object... context){
        // Sending is never delayed or cached and is forwarded unchanged.
        getImpl().sendMessage(targetBiz, event, callback, context);
    }

    /**
     * 发送Text消息
     * @param targetBiz
     * @param event
     * @param callback
     * @param context
     */
    public static void sendText(int targetBiz, @NonNull TextPowerMessage event, @Nullable IPowerMsgCallback callback, Object... context){
        getImpl().sendText(targetBiz, event, callback, context);
    }

    /**
     * 发送Request消息
     * @param targetBiz
     * @param topic
     * @param requestType
     * @param priority
     * @param isGroup
     * @param callback
     * @param context
     */
    public static void sendRequest(int targetBiz , @NonNull String topic, int requestType, int priority, int isGroup, @Nullable IPowerMsgCallback callback, Object... context){
        // RequestType, priority and isGroup are passed through as given, without any checks here.
        getImpl().sendRequest(targetBiz, topic, requestType, priority, isGroup, callback, context);
    }

    /**
     * 拉取消息
     * @param targetBiz
     * @param topic
     * @param timeOut
     * @param callback
     * @param context
     */
    public static void pullMessages(int targetBiz, @NonNull String topic, int timeOut, @Nullable IPowerMsgCallback callback, Object... context){
        // The timeout is passed through unchanged; its unit is up to the implementation.
        getImpl().pullMessages(targetBiz, topic, timeOut, callback, context);
    }

    /**
     * 数据上报
     * @param targetBiz
     * @param groupId
     * @param analysisFormat  信息集合
     * @param asyn
     */
    public static void countValue(int targetBiz, @NonNull String groupId, @NonNull Map<String,Double> analysisFormat,  boolean asyn, @Nullable IPowerMsgCallback callback, Object... context){
        // The map is passed along as given, and asyn is handed to the implementation to decide how
        // the report is sent.
        getImpl().countValue(targetBiz, groupId, analysisFormat, asyn, callback, context);
    }

    /**
     * 上报接口
     * @param targetBiz
     * @param msg
     * @param type
     */
    @Deprecated
    public static void report(int targetBiz, @Nullable PowerMessage msg, int type){
        getImpl().report(targetBiz, msg, type);
    }

    /**
     * 获取暂存消息
     * @param targetBiz
     * @param topic
     */
    @Deprecated
    public static void getStashMessages(int targetBiz, @NonNull String topic){
        getImpl().getStashMessages(targetBiz, topic);
    }
}
