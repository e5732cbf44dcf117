/*
 * Singleton factory that chooses the collaborator for each PowerMessage flow. createSender picks a
 * sender by message class, and createRequest picks a request by listener type. createMsgHandler
 * maps an incoming message's type code to a new handler, and type-101 text goes through content
 * checks that separate system, gift and comment text. Each call returns a fresh object, and
 * unrecognized input gives null, which callers must handle.
 */
package com.alibaba.cloudmeeting.live.common.message;

import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.common.handler.MessageAnnounceHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageCommentHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageCustomHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageDigHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageDowngradeHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageEmojiHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageFeedbackHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageGiftHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageGraphicHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageJoinHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageLineHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageNewGiftHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageQualityHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageShareHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageStatisticsHandler;
import com.alibaba.cloudmeeting.live.common.handler.MessageSystemHandler;
import com.alibaba.cloudmeeting.live.common.message.request.MessageStatusRequest;
import com.alibaba.cloudmeeting.live.common.message.request.MessageUserRequest;
import com.alibaba.cloudmeeting.live.common.message.request.RequestStatusListener;
import com.alibaba.cloudmeeting.live.common.message.request.RequestUserListener;
import com.obravex.message.factory.MessageFactory;
import com.obravex.message.handler.MessageHandler;
import com.obravex.message.request.MessageRequest;
import com.obravex.message.request.MessageRequestListener;
import com.obravex.message.send.MessageDigSender;
import com.obravex.message.send.MessageSender;
import com.obravex.message.send.MessageTextSender;
import com.taobao.tao.powermsg.common.CountPowerMessage;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.TextPowerMessage;

/**
 * 消息factory
 */
public class MessageFactoryImpl implements MessageFactory {

    private MessageFactoryImpl() {
    }

    /**
     * Loaded on the first getInstance call, which makes creation lazy and thread-safe.
     */
    private static class PowermsgFactoryImplHolder {
        private static MessageFactoryImpl mInstance = new MessageFactoryImpl();
    }

    public static MessageFactoryImpl getInstance() {
        return PowermsgFactoryImplHolder.mInstance;
    }

    @Override
    public MessageSender createSender(Class<? extends PowerMessage> type) {
        // Exact class comparison, so a subclass of TextPowerMessage or CountPowerMessage gets
        // null.
        if (type == TextPowerMessage.class) {
            return new MessageTextSender();
        } else if(type == CountPowerMessage.class) {
            return new MessageDigSender();
        }

        return null;
    }

    @Override
    public MessageRequest createRequest(MessageRequestListener requestListener) {
        // Checked in order, so a listener implementing both interfaces gets a
        // MessageStatusRequest.
        if (requestListener instanceof RequestStatusListener) {
            return new MessageStatusRequest();
        } else if(requestListener instanceof RequestUserListener) {
            return new MessageUserRequest();
        }

        return null;
    }

    @Override
    public MessageHandler createMsgHandler(PowerMessage msg) {
        if (msg == null) {
            return null;
        }

        // Dispatch keys on the numeric type alone. 101 and 102 are literal codes, and the rest
        // come from CustomMessageSubType; for example, type 200070 gets a MessageQualityHandler
        // and 200020 a MessageAnnounceHandler.
        switch(msg.type) {
            case 101:
                //系统消息和普通消息处理类
                return handleTextMsg(msg);
            case 102: //赞消息处理
                return new MessageDigHandler();
            case MessageConstant.CustomMessageSubType.STATISTICS_MSG:
                return new MessageStatisticsHandler(); //统计消息
            case MessageConstant.CustomMessageSubType.GRAPHIC_MSG: //图文消息
                return new MessageGraphicHandler();
            case MessageConstant.CustomMessageSubType.LINE_MSG: //线路切换信息
                return new MessageLineHandler();
            case MessageConstant.CustomMessageSubType.EMOJI_MSG: //表情消息处理
                return new MessageEmojiHandler();
            case MessageConstant.CustomMessageSubType.FEEDBACK_MSG: //反馈消息
                return new MessageFeedbackHandler();
            case MessageConstant.CustomMessageSubType.ANNOUNCE_MSG: //公告消息处理
                return new MessageAnnounceHandler();
            case MessageConstant.CustomMessageSubType.DOWNGRADE_MSG: //降级消息
                return new MessageDowngradeHandler();
            case MessageConstant.CustomMessageSubType.QUALITY_MSG: //清晰度切换消息
                return new MessageQualityHandler();
            // GIFT_MSG goes to MessageNewGiftHandler, which differs from the MessageGiftHandler
            // chosen for gift-formatted text under type 101.
            case MessageConstant.CustomMessageSubType.GIFT_MSG: //礼物消息处理
                return new MessageNewGiftHandler();
            case MessageConstant.CustomMessageSubType.JOIN_MSG: //join消息处理
                return new MessageJoinHandler();
            case MessageConstant.CustomMessageSubType.SHARE_MSG: //分享消息处理
                return new MessageShareHandler();
            // All five request codes share one handler through case fall-through.
            case MessageConstant.CustomMessageSubType.AVATAR:
            case MessageConstant.CustomMessageSubType.GIFT_CONTRIBUTION:
            case MessageConstant.CustomMessageSubType.JOIN_DELAY:
            case MessageConstant.CustomMessageSubType.JOIN:
            case MessageConstant.CustomMessageSubType.LIKE:
                return new MessageCustomHandler();
            default:
                return null;
        }
    }

    /**
     * 处理普通消息和系统消息
     */
    private static MessageHandler handleTextMsg(PowerMessage msg) {
        // A type-101 message of any other class gets no handler.
        if (!(msg instanceof TextPowerMessage)) {
            return null;
        }

        // text must be non-null here. The prefix test runs first, so "sys.a#g1#b" is treated as
        // system text even though it also has gift segments.
        String content = ((TextPowerMessage) msg).text;
        if (content.startsWith(MessageConstant.PRE_SYSTEM_MSG)) {
            return new MessageSystemHandler(); //系统消息
        } else if (!TextUtils.isEmpty(MessageUtils.parseGiftId(content))) {
            return new MessageGiftHandler(); //礼物消息处理
        } else {
            return new MessageCommentHandler(); //评论消息处理
        }
    }
}
