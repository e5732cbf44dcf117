/*
 * Holds the constants the message code shares. The "sys." prefix marks system text, the integer
 * subtypes are what MessageFactoryImpl switches on to pick a handler, and the string types are
 * what MessageConverter switches on to build outgoing entities.
 */
package com.alibaba.cloudmeeting.live.common.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 消息常量
 */
public class MessageConstant {
    /**
     * MessageFactoryImpl routes type-101 text with this prefix to MessageSystemHandler, and
     * MessageUtils.handleSysMsg blanks such text.
     */
    public static final String PRE_SYSTEM_MSG = "sys."; //系统消息前缀

    /**
     * With source retention these annotations only mark which constants a field, parameter or
     * local may hold; nothing of them remains at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface CustomMessageSubType {
        int SHARE_MSG = 10001;  //分享消息
        int GIFT_MSG = 10003;   //打赏消息
        int JOIN_MSG = 10004;   //join消息
        int STATISTICS_MSG = 10006; //统计消息

        int GRAPHIC_MSG = 200010; //图文消息
        int ANNOUNCE_MSG = 200020; //公告消息
        int FEEDBACK_MSG = 200030; //举报消息
        int LINE_MSG = 200060; //线路切换消息
        int QUALITY_MSG = 200070; //清晰度切换消息
        int EMOJI_MSG = 200080; //表情消息
        int DOWNGRADE_MSG = 200100;  //降级消息

        // These five request codes all map to MessageCustomHandler in MessageFactoryImpl.
        int AVATAR = 30001; //头像获取
        int GIFT_CONTRIBUTION = 30002; //贡献榜排序请求
        int JOIN_DELAY = 30003;  //JOIN限流时间请求
        int JOIN = 30004;  //JOIN请求
        int LIKE = 30005;  //赞请求
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface LiveMessageType {
        String TYPE_JOIN = "join";          // 加入直播间消息
        String TYPE_COMMENT = "comment";    // 评论消息
        String TYPE_GIFT = "gift";          // 礼物消息
    }
}
