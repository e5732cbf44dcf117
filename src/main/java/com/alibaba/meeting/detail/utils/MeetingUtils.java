/*
 * Static checks and a display-name helper for SDK meeting clients, read from each client's type
 * and string attributes. Every method accepts null and then returns false, or "" for
 * getClientName. The display name depends on the default locale: Chinese locales use the plain
 * name, and other locales prefer the pinyin attribute.
 */
package com.alibaba.meeting.detail.utils;

import android.text.TextUtils;

import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.impl.AMSDKMemberType;

import java.util.Locale;

public class MeetingUtils {

    /**
     * 判断是否是外部成员
     */
    public static boolean isExternalUser(AMSDKMeetingClient client) {
        // The memberType attribute is parsed as an int and compared with MEMBER_OUTER's inner
        // code. An empty or absent value gives false, and a non-numeric value throws
        // NumberFormatException to the caller.
        if (client != null) {
            String localizedMemType = client.getAttribute("memberType");

            if (!TextUtils.isEmpty(localizedMemType)) {
                int memberType = Integer.valueOf(localizedMemType);

                if (AMSDKMemberType.MEMBER_OUTER.getInnerCode() == memberType) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断是否是会议室
     */
    public static boolean isRoom(AMSDKMeetingClient client) {

        if (client != null) {
            if (client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否有各个会场的视频窗口
     */
    public static boolean hasSmallVideo(AMSDKMeetingClient client) {
        // Screen shares and meeting rooms whose roomType is "mcu" have no small video. Every other
        // client has one, including rooms with no roomType attribute.
        if (client != null) {
            if (client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
                return false;
            }

            if(client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
                String roomType = client.getAttribute("roomType");
                if( roomType != null && roomType.equals("mcu")){
                    return false;
                }
            }
            return true;
        }

        return false;
    }


    /**
     * 是否是屏幕共享
     */
    public static boolean isScreenShare(AMSDKMeetingClient client) {
        // True only for the screen-share client type.
        if (client != null) {
            if (client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * 根据当前 Locale 判断是否是中文环境
     */
    public static boolean isZh() {
        // Compares only the language code, so zh_CN and zh_TW both count as Chinese, while en_US
        // does not.
        String language = Locale.getDefault().getLanguage();
        if (Locale.CHINESE.getLanguage().equals(language)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前展示用户名称，非中文环境下优先使用拼音名称
     */
    public static String getClientName(AMSDKMeetingClient client) {
        // Example: in an English locale with displayNamePinYin set, the pinyin is returned. If
        // that attribute is empty or absent, getName() is used instead.
        if (client != null) {
            if (isZh()) { // 中文的情况下默认使用中文展示
                return client.getName();
            } else { // 英文的条件下、尝试使用拼音
                // 如果拼音获取不到，使用 name，既可能是中文也可能是英文
                String pinyinName = client.getAttribute("displayNamePinYin");
                if (!TextUtils.isEmpty(pinyinName)) {
                    return pinyinName;
                }

                return client.getName();
            }
        }

        return "";
    }

}
