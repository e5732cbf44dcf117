/*
 * Sends Android log output only while enable is true, and enable starts as the result of
 * debuggable(). Every level method adds the "LocalMeeting_" prefix to the tag and puts the
 * caller's hash code before the message.
 */
package com.alibaba.meeting.utils

import android.content.pm.ApplicationInfo
import android.util.Log

import com.alibaba.meeting.AliMeetingUIManager

/**
 * Meeting UI SDK logger
 */
object AMUISDKLogger {
    /**
     * 是否打开 LOG 开关
     */
    @JvmStatic
    var enable = debuggable()

    /**
     * 判断是否处于调试环境
     *
     * @return 处于调试环境返回true，否则返回`false`
     */
    fun debuggable(): Boolean {
        var ret = false
        try {
            val context = AliMeetingUIManager.appContext
            val info = context?.applicationInfo
            // The app is treated as debuggable when no application info is available or
            // FLAG_DEBUGGABLE is set, so a null appContext turns logging on. An exception leaves
            // ret false.
            ret = true and (info == null || info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        } catch (e: Exception) {
            // ignore error
        }

        return ret
    }

    @JvmStatic
    fun v(parent: Any?, tag: String, obj: Any?) {
        // A tag "Room" becomes "LocalMeeting_Room", so all SDK output can be filtered by that
        // prefix.
        if (enable) Log.v("LocalMeeting_$tag", toMessage(parent, obj))
    }

    @JvmStatic
    fun i(parent: Any?, tag: String, obj: Any?) {
        if (enable) Log.i("LocalMeeting_$tag", toMessage(parent, obj))
    }

    @JvmStatic
    fun d(parent: Any?, tag: String, obj: Any?) {
        if (enable) Log.d("LocalMeeting_$tag", toMessage(parent, obj))
    }

    @JvmStatic
    fun w(parent: Any?, tag: String, obj: Any?) {
        if (enable) Log.w("LocalMeeting_$tag", toMessage(parent, obj))
    }

    @JvmStatic
    fun e(parent: Any?, tag: String, obj: Any?, e: Throwable? = null) {
        // The throwable is optional, and when it is given its stack trace is logged with the
        // message.
        if (enable) Log.e("LocalMeeting_$tag", toMessage(parent, obj), e)
    }

    private fun toMessage(parent: Any?, obj: Any?): String {
        // A null parent prints as 0 and a null obj as "null", so a call with neither gives "[0]
        // null".
        return ("[" + (parent?.hashCode() ?: 0) + "] " + obj?.toString())
    }
}
