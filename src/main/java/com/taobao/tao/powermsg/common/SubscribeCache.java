/*
 * Delays subscribe requests on the main thread and holds at most one pending subscribe at a time.
 * A new subscribe cancels the one still waiting, so only the latest request in a delay window
 * reaches PowerMsgService's implementation. An unSubscribe equal to the pending request cancels
 * it, and then neither call is sent. Whether this mode applies is sampled per instance from a
 * random bucket checked against a remote threshold.
 */
package com.taobao.tao.powermsg.common;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.taobao.tao.messagekit.base.ConfigManager;
import com.taobao.tao.messagekit.core.utils.MsgLog;

import java.util.Random;

/**
 * 订阅缓存
 * 订阅延迟执行，延迟期间退订同一订阅时直接取消，不再走订阅和退订
 */

public class SubscribeCache {
    private final static String TAG = "SubscribeCache";
    /**
     * Fallback delay in milliseconds, used when the remote value is zero or negative.
     */
    private static final int TASK_DELAY = 5 * 1000;
    private static SubscribeCache instance = new SubscribeCache();
    /**
     * Size of the sampling range. It also marks configValue as not yet drawn.
     */
    private int max_range = 100000;
    private int configValue = max_range;

    /**
     * Bound to the main looper, so pending subscribes run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Single pending-subscribe slot. It becomes null after it runs or is cancelled and is
     * recreated by the next subscribe.
     */
    private SubscribeTask subscribeTask = new SubscribeTask();

    public static SubscribeCache getInstance(){
        return instance;
    }

    /**
     * 是否启用延时订阅机制
     * @return
     */
    public boolean useDelaySubscribe(){
        // Drawn once, because nextInt(100000) yields 0..99999 and never equals max_range again.
        // Example: bucket 42000 with remote 50000 gives true, with remote 100000 every bucket
        // gives true, and with remote 0 none does.
        if (configValue == max_range){
            configValue = new Random().nextInt(max_range);
        }
        MsgLog.i(TAG, "configvalue=", configValue);
        int configValueFromRemote = ConfigManager.getRemoteInt("use_delay_subscribe", max_range);
        MsgLog.i(TAG, "configValueFromRemote=", configValueFromRemote);
        if (configValue < configValueFromRemote){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 获取延时订阅时间
     * @return
     */
    public int getDelaySubscribeTimeinMillis(){
        // Example: a remote value of -1 or 0 gives 5000 ms, and 2000 gives 2000 ms.
        int delaySubscribeTime = ConfigManager.getRemoteInt("delay_subscribe_time", TASK_DELAY);
        if (delaySubscribeTime > 0){
            return delaySubscribeTime;
        }else{
            return TASK_DELAY;
        }
    }

    /**
     * Maps identity to channel, required to from, and subscribePolicy to bizTag; the forwarding
     * calls read these fields back in that order.
     */
    public SubscribeOrUnsubscribeRequest obtainRequest(int bizCode, @NonNull String topic, @NonNull String identity, String required, String subscribePolicy, @Nullable IPowerMsgCallback callback, Object... context){
        SubscribeOrUnsubscribeRequest request = new SubscribeOrUnsubscribeRequest();
        request.bizCode = bizCode;
        request.topic = topic;
        request.channel = identity;
        request.from = required;
        request.bizTag = subscribePolicy;
        request.callback = callback;
        request.contextList = context;
        return request;
    }

    @UiThread
    public void subscribe(SubscribeOrUnsubscribeRequest request){
        // Removing the pending task drops its request without sending it, even if it was for a
        // different topic.
        if (subscribeTask != null){
            if (subscribeTask.request != null){
                MsgLog.i(TAG, "subscribe remove callbacks, original topic=", subscribeTask.request.topic);
            }else{
                MsgLog.i(TAG, "subscribe remove callbacks");
            }
            handler.removeCallbacks(subscribeTask);
        }else{
            // The slot was cleared by a run or a cancel, so a fresh task is needed before posting.
            subscribeTask = new SubscribeTask();
        }
        subscribeTask.request = request;
        MsgLog.i(TAG, "subscribe postDelayed topic=",request.topic, "delayTime=", getDelaySubscribeTimeinMillis());
        // The delay is read from remote config again here, so the logged value and the posted one
        // can differ.
        handler.postDelayed(subscribeTask, getDelaySubscribeTimeinMillis());
    }

    @UiThread
    public void unSubscribe(SubscribeOrUnsubscribeRequest request){
        // Matching a pending request cancels it outright, so the subscribe never reaches the
        // implementation and no unsubscribe is sent.
        if (subscribeTask != null && subscribeTask.request != null && subscribeTask.request.equals(request)){
            handler.removeCallbacks(subscribeTask);
            subscribeTask = null;
            MsgLog.i(TAG, "unSubscribe directly", "topic=", request.topic);
        }else{
            MsgLog.i(TAG, "unSubscribe use powermsgService", "topic=", request.topic);
            // Forwarded right away, even while a different subscribe is still pending.
            PowerMsgService.getImpl().unSubscribe(request.bizCode, request.topic, request.channel, request.from, request.bizTag, request.callback, request.contextList);
        }
    }

    private class SubscribeTask implements Runnable{
        private SubscribeOrUnsubscribeRequest request;

        @Override
        public void run() {
            MsgLog.i(TAG, "subscribe on SubscribeTask,topic=", request.topic);
            // Cleared before subscribing, so a later unSubscribe of the same request is forwarded
            // rather than treated as cancelling a task that has already run.
            subscribeTask = null;
            PowerMsgService.getImpl().subscribe(request.bizCode, request.topic, request.channel, request.from, request.bizTag, request.callback, request.contextList);
        }
    }

    public static class SubscribeOrUnsubscribeRequest{
        public int bizCode;
        public String topic;
        public String channel;
        public String from;
        public String bizTag;
        public IPowerMsgCallback callback;
        public Object[] contextList;

        @Override
        public boolean equals(Object obj) {
            // Equality covers only bizCode, topic and bizTag; channel, from, callback and context
            // are ignored.
            SubscribeOrUnsubscribeRequest subscribeRequest = (SubscribeOrUnsubscribeRequest) obj;
            return (this.bizCode == subscribeRequest.bizCode) &&
                    TextUtils.equals(this.topic, subscribeRequest.topic) &&
                    TextUtils.equals(this.bizTag, subscribeRequest.bizTag);
        }
    }
}
