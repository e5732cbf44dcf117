/*
 * Turns incoming live messages into MessageBaseEntity events on one PublishSubject that UI code
 * subscribes to. SDK messages arrive through onDispatchMsg and pass factory, handler and entity
 * stages, and any stage can drop the message with an error log. Entities reported by the
 * MessageForwarder arrive through onForwarderMsg and go straight to the subject. Nothing is
 * emitted until getSubject has created the subject and registered this object as the forwarder's
 * listener; clearAll undoes both until getSubject is called again.
 */
package com.obravex.message.provider.impl;

import com.alibaba.fastjson.JSON;
import com.obravex.common.log.Logger;
import com.obravex.message.MessageManager;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.factory.MessageFactory;
import com.obravex.message.forwarder.MessageForwarder;
import com.obravex.message.forwarder.MessageForwarderListener;
import com.obravex.message.handler.MessageHandler;
import com.obravex.message.provider.MessageProcessorProvider;
import com.taobao.tao.powermsg.common.PowerMessage;

import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;

/**
 * 消息处理提供默认实现
 */
public class ProcessorProviderImpl implements MessageForwarderListener, MessageProcessorProvider {
    /**
     * Held weakly so this provider does not keep the forwarder alive; clearAll sets it to null.
     */
    private WeakReference<MessageForwarder> forwarderRef;
    /**
     * Null before the first getSubject and after clearAll; both message paths drop their input
     * while it is null.
     */
    private PublishSubject<MessageBaseEntity> subject;

    @Override
    public void onDispatchMsg(PowerMessage powerMessage) {
        // An exception from the factory, the handler or the JSON logging is caught and logged
        // here, so it does not propagate to the SDK callback.
        try {
            Logger.debugFormat("LiveMessage", "ProcessorProvider",
                    "onDispatchMsg message: %s", new Object[]{JSON.toJSONString(powerMessage)});
            if (powerMessage == null || subject == null) {
                Logger.errorFormat("LiveMessage", "ProcessorProvider",
                        "onDispatchMsg message: %s, mSubject: %s", powerMessage, subject);
                return;
            }

            // The factory is looked up on every message rather than cached, so it reflects
            // whatever MessageManager returns at that moment.
            final MessageFactory factory = MessageManager.getInstance().getPowermsgFactory();
            if (factory == null) {
                Logger.errorFormat("LiveMessage", "ProcessorProvider",
                        "onDispatchMsg factory: %s", factory);
                return;
            }
            // The factory picks a handler for each message; a null result drops the message after
            // logging.
            final MessageHandler handler = factory.createMsgHandler(powerMessage);
            if (handler == null) {
                Logger.errorFormat("LiveMessage", "ProcessorProvider",
                        "onDispatchMsg handler: %s", handler);
                return;
            }
            final MessageBaseEntity baseEntity = handler.getPowermsgEntity(powerMessage);
            if (baseEntity == null) {
                Logger.errorFormat("LiveMessage", "ProcessorProvider",
                        "onDispatchMsg entity: %s", baseEntity);
                return;
            }
            subject.onNext(baseEntity);
            Logger.debugFormat("LiveMessage", "ProcessorProvider",
                    "onDispatchMsg entity: %s", new Object[]{JSON.toJSONString(baseEntity)});
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", "ProcessorProvider", "onDispatchMsg error: ", e);
        }
    }

    @Override
    public PublishSubject<MessageBaseEntity> getSubject() {
        // Lazy creation also wires the forwarder listener, so the first call to getSubject turns
        // on both message paths.
        if (subject == null) {
            initSubject();
        }
        Logger.info("LiveMessage", "ProcessorProvider", "getSubject");
        return subject;
    }

    /**
     * 清除数据
     */
    @Override
    public void clearAll() {
        // After this, subscribers of the old subject receive nothing further, and the next
        // getSubject builds a new subject they are not attached to.
        forwarderRef = null;
        subject = null;
        Logger.info("LiveMessage", "ProcessorProvider", "clearData");
    }

    /**
     * 初始化
     */
    private void initSubject() {
        // If the manager returns no forwarder, only the subject is created and this object is not
        // registered as a listener, so onForwarderMsg is not reached through it.
        forwarderRef = new WeakReference<>(MessageManager.getInstance().getPowermsgForwarder());
        MessageForwarder forwarder = forwarderRef.get();
        if (forwarder != null) {
            forwarder.setListener(this);
        }
        subject = PublishSubject.create();
        Logger.info("LiveMessage", "ProcessorProvider", "initData");
    }

    @Override
    public void onForwarderMsg(MessageBaseEntity entity) {
        if (entity == null || subject == null) {
            Logger.errorFormat("LiveMessage", "ProcessorProvider",
                    "onForwarderMsg entity: %s, mSubject: %s", entity, subject);
            return;
        }
        subject.onNext(entity);
        Logger.info("LiveMessage", "ProcessorProvider", "onForwarderMsg");
    }
}
