/*
 * Converts outgoing input in two steps. convertToPowermsgEntity and convertToDigEntity first wrap
 * raw input (text with a LiveMessageType, or a like count) into entities. convertToMsg then turns
 * those entities into a TextPowerMessage or CountPowerMessage and stamps it with the routing
 * fields of the global MessageConfig. The singleton holds the message service's storage helper
 * only weakly, so text entities can no longer be built once that helper is collected.
 */
package com.alibaba.cloudmeeting.live.common.message;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.message.entity.MessageCommentEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageDigEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageGiftEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageJoinEntity;
import com.alibaba.cloudmeeting.live.common.message.entity.MessageTextEntity;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.entity.MessageBaseEntity;
import com.obravex.message.helper.MessageStorageHelper;
import com.obravex.message.service.MessageService;
import com.taobao.tao.powermsg.common.CountPowerMessage;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.TextPowerMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 转换消息
 */
public class MessageConverter {
    /**
     * Because the reference is weak, the singleton does not keep the storage helper alive; get()
     * may return null, and then convertToPowermsgEntity returns null.
     */
    private WeakReference<MessageStorageHelper> mDataHolder;
    /**
     * Runs once, when getInstance first loads the holder class, so the bundle context and
     * MessageService must be available by then.
     */
    private MessageConverter() {
        mDataHolder = new WeakReference<>(BundlePlatform.getBundleContext().getGlobalService(MessageService.class).getStorageHelper());
    }

    public static MessageConverter getInstance() {
        return PowermsgConverterHolder.mInstance;
    }

    /**
     * Holder-class idiom: the JVM creates the instance on first access, and class initialization
     * makes that thread-safe.
     */
    private static class PowermsgConverterHolder {
        private static MessageConverter mInstance = new MessageConverter();
    }

    /**
     * 转换成自定义PowermsgEntity
     *
     * @param content Compatible with joins
     * @return {@link MessageBaseEntity}
     */
    public MessageBaseEntity convertToPowermsgEntity(CharSequence content, @MessageConstant.LiveMessageType String type) {
        MessageStorageHelper holder = mDataHolder.get();
        if (holder == null || TextUtils.isEmpty(content)) {
            return null;
        }

        // The switch reads type directly, so a null type throws NullPointerException and an
        // unknown string returns null. Comment and gift entities carry the stored user id and
        // name, while join entities take only the text.
        switch (type) {
            case MessageConstant.LiveMessageType.TYPE_COMMENT:
                return MessageCommentEntity.getInstance(holder.userId, holder.userName, content, true);
            case MessageConstant.LiveMessageType.TYPE_GIFT:
                return MessageGiftEntity.getInstance(holder.userId, holder.userName, content, true);
            case MessageConstant.LiveMessageType.TYPE_JOIN:
                return MessageJoinEntity.getInstance(content.toString());
            default:
                return null;
        }
    }

    public MessageBaseEntity convertToDigEntity(long dig) {

        return MessageDigEntity.getInstance(dig);
    }

    /**
     * 转换成PowerMessage
     *
     * @return PowerMessage
     */
    public PowerMessage convertToMsg(MessageBaseEntity entity) {
        // Entities of any other class, and null, fall through to the null return.
        if(entity instanceof MessageTextEntity) {
            return convertToTextMsg((MessageTextEntity) entity);
        } else if(entity instanceof MessageDigEntity) {
            return convertToDigMsg((MessageDigEntity) entity);
        }

        return null;
    }

    /**
     * An entity with empty content, or a missing config, still produces a message object with only
     * default field values, not null.
     */
    private TextPowerMessage convertToTextMsg(MessageTextEntity entity) {
        TextPowerMessage msg = new TextPowerMessage();
        if (entity == null || TextUtils.isEmpty(entity.content)) {
            return msg;
        }

        MessageConfig config = BundlePlatform.getBundleContext().getGlobalService(MessageService.class).getConfig();
        if (config == null) {
            return msg;
        }

        msg.priority = 1000;
        msg.text = entity.content.toString();
        msg.bizCode = config.bizCode;
        msg.topic = config.topic;
        msg.from = config.from;
        msg.userId = config.userId;
        return msg;
    }

    private CountPowerMessage convertToDigMsg(MessageDigEntity entity) {
        CountPowerMessage msg = new CountPowerMessage();
        if (entity == null) {
            return msg;
        }


        MessageConfig config = BundlePlatform.getBundleContext().getGlobalService(MessageService.class).getConfig();
        if (config == null) {
            return msg;
        }

        // The like count travels as a one-entry map under the key "dig".
        Map<String, Long> value = new HashMap<>();
        value.put("dig", entity.dig);
        msg.priority = 1000;
        msg.value = value;
        msg.bizCode = config.bizCode;
        msg.topic = config.topic;
        msg.from = config.from;
        msg.userId = config.userId;
        return msg;
    }


}
