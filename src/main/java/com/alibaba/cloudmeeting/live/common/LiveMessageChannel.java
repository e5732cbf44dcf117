/*
 * Bridges the live room's message service to a single listener. openChannel registers the user and
 * subscribes to the topic, then converts incoming service entities into live message models on the
 * main thread, and a main-looper Handler repeats a statistics request every minute. Gift, dig,
 * join and share entities become their matching models, and any other entity type is dropped.
 * emceeId, stored on open, marks which sender is the emcee, and the current account is compared
 * against senders to drop the user's own gifts. closeChannel unsubscribes, disposes the stream and
 * stops polling, and sendMessage forwards only dig messages.
 */
package com.alibaba.cloudmeeting.live.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudmeeting.live.common.message.entity.MessageDigEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageJoinEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageNewGiftEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageShareEntity;
import com.alibaba.cloudmeeting.live.common.message.model.BaseLiveInterMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveDigMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveGiftMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveShareMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveStaticsMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveStatusMessage;
import com.alibaba.cloudmeeting.live.common.message.request.RequestStatusListener;
import com.alibaba.cloudmeeting.live.common.message.request.TopicStatusEntity;
import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.message.entity.LiveDetailBaseEntity;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.service.MessageService;
import com.obravex.thanosapiservice.user.IUserService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class LiveMessageChannel {

    private static final String TAG = "LiveMessageChannel";

    /**
     * Looked up once when the channel is built, and each public method returns early or skips the
     * service when it is null.
     */
    private MessageService mMessageService = BundlePlatform.getBundleContext().getGlobalService(MessageService.class);

    /**
     * Kept so that startReceiveMsg does not subscribe twice and closeChannel can dispose the
     * stream.
     */
    private Disposable mMsgDisposable;

    /**
     * Both subject messages and statistics results reach this listener on the main thread.
     */
    private LiveChannelMsgListener msgListener;

    /**
     * Main-looper handler that runs the minute polling and posts statistics results, so listener
     * calls happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RequestStatusListener listener = new RequestStatusListener() {

        /**
         * 请求回调
         */
        @Override
        public void invoke(TopicStatusEntity response) {
            // Runs on whatever thread the service calls back on. Each message is handed to the
            // main thread in its own runnable, so a later response cannot replace it.
            LiveStaticsMessage message = new LiveStaticsMessage();
            message.from(response);
            handler.post(() -> {
                if (msgListener != null) {
                    msgListener.onMessage(message);
                }
            });
        }
    };
    /**
     * Set by the last openChannel, and when it is null no sender counts as emcee.
     */
    private String emceeId;

    public LiveMessageChannel(LiveChannelMsgListener messageListener) {

        this.msgListener = messageListener;

    }

    public void openChannel(String emceeId, String liveId) {

        // Recorded before the checks, so it is set even when the channel is not opened.
        this.emceeId = emceeId;

        // Without a live id or a message service, nothing is registered, no subject is observed
        // and polling never starts.
        if (TextUtils.isEmpty(liveId) || mMessageService == null) {

            return;

        }

        //注册消息服务
        mMessageService.register(Platform.getContext(), "", "", -1);

        //注册自定义的用户实体
        LiveDetailBaseEntity entity = getUserEntity(emceeId, liveId);
        // entity is null when there is no user service or user info, and it is passed on as is.
        mMessageService.initData(entity);

        //订阅topic
        mMessageService.subscribeTopic();

        // Reads the service's subject only after the topic is subscribed.
        startReceiveMsg();

        //定时发送统计请求
        handler.post(scheduledTask);

    }

    private LiveDetailBaseEntity getUserEntity(String emceeId, String liveID) {
        // Returns null without user service or user info, and otherwise fills the entity from the
        // current user and the given ids.
        IUserService userInfoService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if (userInfoService == null || userInfoService.getUserInfo() == null)
            return null;

        LiveDetailBaseEntity entity = new LiveDetailBaseEntity();

        entity.emceeId = emceeId;

        // 昵称
        entity.nickName = userInfoService.getUserInfo().nickName;

        // displayName and nickName both take the user's nickname.
        entity.displayName = userInfoService.getUserInfo().nickName;
        entity.liveId = liveID;

        // The account is also the viewer's identity on the message channel.
        entity.account = entity.channel = userInfoService.getUserAccount();
        return entity;
    }

    public void sendMessage(BaseLiveInterMessage msg) {
        if (mMessageService == null) {
            return;
        }
        if (msg instanceof LiveDigMessage) {
            // The entity carries the dig message's totalCount, and other message types are ignored
            // without error.
            mMessageService.sendMsg(MessageDigEntity.getInstance(((LiveDigMessage) msg).totalCount));
        }
    }

    /**
     * Stops polling by removing the pending scheduledTask. A statistics response already in flight
     * can still post its message to the listener.
     */
    public void closeChannel() {
        if (mMessageService != null) {
            mMessageService.unSubscribeTopic();//取消订阅topic
            mMessageService.clearAll();//清除消息服务
        }
        // The null check lets closeChannel run on a channel that never reached startReceiveMsg.
        if (mMsgDisposable != null && !mMsgDisposable.isDisposed()) {
            mMsgDisposable.dispose();
        }
        handler.removeCallbacks(scheduledTask);
    }


    private void startReceiveMsg() {
        // A subscription that is still live is kept, so a second open without a close adds no
        // second observer.
        if (mMsgDisposable == null || mMsgDisposable.isDisposed()) {

            PublishSubject<MessageBaseEntity> subject = mMessageService.getSubject();
            // With no subject, no messages are received, although polling still starts in
            // openChannel.
            if (subject == null) {
                return;
            }

            mMsgDisposable = subject.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleMsg, error -> {

                        // An error terminates the subscription, so no more messages arrive unless
                        // startReceiveMsg runs again.
                        Logger.errorFormat("LiveBiz", TAG, "onDispatchMsg error :%s", error);
                        MonitorLogger.logFailWithParams("LiveBiz", "CommentMessageError", "", error.getMessage(), null);
                    });
        }
    }

    private void handleMsg(MessageBaseEntity msg) {

        // Every incoming entity is logged as JSON before conversion.
        Log.i(TAG, "message: " + JSON.toJSONString(msg));
        BaseLiveInterMessage msgM = null;

        if (msg instanceof MessageNewGiftEntity) {
            // A gift whose userId equals the current account returns below without reaching the
            // listener.
            boolean isOwnMsg = isOwnMsg(((MessageNewGiftEntity) msg).userId);
            //收礼物
            msgM = new LiveGiftMessage(((MessageNewGiftEntity) msg).giftId,
                    ((MessageNewGiftEntity) msg).text,
                    ((MessageNewGiftEntity) msg).nickName);
            if (isOwnMsg) {
                return;
            }

        } else if (msg instanceof MessageDigEntity) {
            //收到点赞
            msgM = new LiveDigMessage(((MessageDigEntity) msg).dig);
        } else if (msg instanceof MessageJoinEntity) {
            msgM = new LiveStatusMessage();
            ((LiveStatusMessage) msgM).from((MessageJoinEntity) msg);
            // The join model is flagged as the emcee's when the joiner's id equals emceeId.
            msgM.isEmcee = isEmcee(((MessageJoinEntity) msg).userId);
        } else if (msg instanceof MessageShareEntity) {
            // Share models take the emcee flag at construction.
            boolean isEmcee = isEmcee(((MessageShareEntity) msg).userId);
            msgM = new LiveShareMessage(((MessageShareEntity) msg).nickName, isEmcee);
        }
        // Unrecognised entity types leave msgM null and are dropped here.
        if (msgM != null && msgListener != null) {
            msgListener.onMessage(msgM);
        }
    }

    private boolean isEmcee(String userId) {
        // Calling equals on emceeId makes a null userId give false rather than throw.
        return emceeId != null && emceeId.equals(userId);
    }

    private boolean isOwnMsg(String userId) {
        IUserService userServiceInScope = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        // Gives false when the user service is missing, and otherwise compares the account with
        // the sender id.
        return userServiceInScope != null && userServiceInScope.getUserAccount().equals(userId);
    }

    /**
     * 直播间消息回调
     */
    public interface LiveChannelMsgListener {

        void onMessage(BaseLiveInterMessage msg);
    }

    /**
     * 1 分钟间隔
     */
    Runnable scheduledTask = new Runnable() {
        @Override
        public void run() {
            getPowerMsgStatistics();
            // Re-posts itself after each request, giving a 60 000 ms cycle that lasts until
            // closeChannel removes the pending run.
            handler.postDelayed(scheduledTask, 60 * 1000);
        }
    };


    /**
     * 向消息服务发送一次统计请求
     */
    private void getPowerMsgStatistics() {
        if (mMessageService == null) {
            return;
        }
        // The response comes back through listener, which converts it and posts it to the main
        // thread.
        mMessageService.sendRequest(listener);
    }
}
