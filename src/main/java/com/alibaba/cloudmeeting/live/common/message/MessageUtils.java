/*
 * Extracts and filters message text for the handlers. handleTextMsg reads a TextPowerMessage's
 * text and handleCommonMsg converts a message's data bytes to text. Both pass the result through
 * handleSysMsg, which turns empty text and text with the "sys." prefix into "". Both catch
 * exceptions and return what they have so far; handleTextMsg also reports the failure to
 * MonitorLogger with the configured topic.
 */
package com.alibaba.cloudmeeting.live.common.message;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.service.MessageService;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.TextPowerMessage;

/**
 * MessageUtil
 */

public class MessageUtils {
    public static final String TAG = Logger.tagOf(MessageUtils.class);

    /**
     * "a#g1#b" splits into three segments and yields "g1", while "a#g1" yields "". So does
     * "a#g1#", because String.split drops trailing empty strings.
     */
    public static String parseGiftId(String content) {
        String[] segments = content.split("#");
        String giftId = "";
        if (segments.length >= 3) {
            giftId = segments[1];
        }

        return giftId;
    }

    /**
     * 处理普通消息
     * @return String
     */
    public static String handleTextMsg(PowerMessage msg) {
        if (!(msg instanceof TextPowerMessage)) {
            return "";
        }

        // Starts as "" so a failure inside getTextMsgContent returns "".
        String content = "";

        try {
            content = getTextMsgContent(msg);

            Logger.infoFormat("LiveMessage", TAG, "handleTextMsg message: %s", content);
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "handleTextMsg error: %s", e);

            // The topic goes into the failure report; without a config an empty topic is reported.
            MessageConfig config = BundlePlatform.getBundleContext().getGlobalService(MessageService.class).getConfig();
            MonitorLogger.logFail("Live_Message", "SendMessage", "", JSON.toJSONString(e),
                "topicId", config == null ? "" : config.topic);
        }

        return content;
    }

    /**
     * 取文本消息内容, 系统消息返回空串
     */
    private static String getTextMsgContent(PowerMessage msg) {
        if (!(msg instanceof TextPowerMessage)) {
            return "";
        }

        String msgContent = ((TextPowerMessage) msg).text;

        msgContent = handleOwnMsg(msg.from, msgContent);
        // decode is false, so the "sys." test applies to the text exactly as received.
        msgContent = handleSysMsg(msgContent, false);

        return msgContent;
    }

    /**
     * 处理自定义消息
     */
    public static String handleCommonMsg(PowerMessage msg) {
        if (msg == null) {
            return "";
        }

        String content = "";
        try {
            byte[] data = msg.data;
            if (data != null && data.length > 0) {
                // Uses the platform default charset; null or empty data leaves content as "",
                // which handleSysMsg passes back as "".
                content = new String(data);
            }
            content = handleSysMsg(handleOwnMsg(msg.from, content), false);

            Logger.infoFormat("LiveMessage", TAG, "handleCommonMsg msg: %s", content);
        } catch (Exception e) {
            Logger.errorThrowable("LiveMessage", TAG, "handleCommonMsg error: %s", e);
        }

        return content;
    }

    /**
     * TextUtils.isEmpty treats null as empty, so null input also gives "". For example,
     * "sys.close" becomes "" while "hi" is returned unchanged.
     */
    private static String handleSysMsg(String msg, boolean decode) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }

        if (decode) {
            msg = decodeMsgContent(msg);
        }

        if (msg.startsWith(MessageConstant.PRE_SYSTEM_MSG)) {
            return "";
        }

        return msg;
    }

    private static String handleOwnMsg(String from, String msg) {
        BundlePlatform.getBundleContext().getGlobalService(MessageService.class).getStorageHelper();
        return msg;
    }

    private static String decodeMsgContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        try {
            byte[] decodeContent = Base64.decode(content, Base64.DEFAULT);
            if (decodeContent != null && decodeContent.length > 0) {
                return new String(decodeContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
