/*
 * Holds one member's call status as integer flags, carried as callState inside AMSDKStateResponse.
 * Every flag starts at -1, so a value that was never set differs from the documented 0 and 1
 * values.
 */
package com.obravex.meeting.impl.status

import com.alibaba.fastjson.JSON
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import java.io.Serializable

internal class AMSDKCallState : AMSDKProguardKeep, Serializable {

    /**
     * 0：1v1通话，1：会议模式
     */
    var callType = -1
    /**
     * 通过电话接入：0：座机，1：手机
     */
    var cellphone = -1
    /**
     * 通过网络与视频方式存在 0：音频，1：视频
     */
    var hasVideo = -1
    /**
     * 是否在线，0：不在线，1：在线
     */
    var online = -1
    /**
     * 是否通话，0：未通话，1：通话中
     */
    var ringing = -1
    /**
     * 是否麦克风静音，0：开启，1：静音
     */
    var vmute = -1
    /**
     * 是否是通过分机接入 0：非分机，1：分机
     */
    var extension = -1
    /**
     * 是否是扬声器静音，0：开启，1：静音
     */
    var mute = -1
    /**
     * 是否呼叫过，0：没有，1：拨打电话
     */
    var talking = -1

    /**
     * The fastjson output lists every bean property, including flags still at -1, after a fixed
     * class-name prefix for logs.
     */
    override fun toString(): String {
        return "AMSDKCallState:" + JSON.toJSONString(this)
    }
}
