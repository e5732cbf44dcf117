package com.obravex.meeting.impl.utils

import com.alibaba.fastjson.JSON
import com.obravex.meeting.impl.loggor.AMSDKLogger

/**
 * Meeting tracking. Events go to the logger printer's event with the meeting's ids and the
 * caller's common params added. Join progress is recorded only while enabled, that is from
 * joinMeeting until the meeting is joined, and checkAndPrintJoinProcess reports it once.
 */
internal object AMSDKMonitor {
    private const val TAG = "AMSDKMonitor"

    @Volatile
    var enabled = false
    var employeeMode = false
    var commonParams: Map<String, String>? = null
    var meetingId: String? = null
    var sessionId: String? = null
    private var appointmentId: String? = null
    private var memberUuid: String? = null
    private var mcu = false
    private var srflxIpAddress: String? = null

    private var joinStartTime = 0L
    private val joinProgress = LinkedHashMap<String, String>()

    fun setMeetingInfo(appointmentId: String?, meetingId: String?, memberUuid: String?, mcu: Boolean) {
        this.appointmentId = appointmentId
        this.meetingId = meetingId
        this.memberUuid = memberUuid
        this.mcu = mcu
    }

    fun setSrflxIpAddress(ip: String?) {
        srflxIpAddress = ip
    }

    /**
     * Null keys and null values in extendArgs are dropped. printLog false keeps the event out of
     * the debug log, for events whose source logs them already.
     */
    @JvmOverloads
    fun logEvent(category: String, event: String, extendArgs: Map<out String?, String?>? = null, printLog: Boolean = true) {
        val params = HashMap<String, String>()
        commonParams?.let { params.putAll(it) }
        meetingId?.let { params["meetingId"] = it }
        appointmentId?.let { params["appointmentId"] = it }
        memberUuid?.let { params["memberUuid"] = it }
        sessionId?.let { params["sessionId"] = it }
        srflxIpAddress?.let { params["srflxIp"] = it }
        params["employeeMode"] = employeeMode.toString()
        params["mcu"] = mcu.toString()
        extendArgs?.forEach { (key, value) ->
            if (key != null && value != null) {
                params[key] = value
            }
        }
        if (printLog) {
            AMSDKLogger.debug(TAG, "$category.$event ${JSON.toJSONString(extendArgs)}")
        }
        AMSDKLogger.logEvent(category, event, params)
    }

    /**
     * An error event: level is "error" unless extendArgs sets it.
     */
    fun logError(category: String, event: String, extendArgs: Map<out String?, String?>?) {
        logEvent(category, event, withDefault(extendArgs, "level", "error"))
    }

    /**
     * A user or SDK action: topic is "action" unless extendArgs sets it.
     */
    fun logAction(category: String, event: String, extendArgs: Map<out String?, String?>?) {
        logEvent(category, event, withDefault(extendArgs, "topic", "action"))
    }

    private fun withDefault(args: Map<out String?, String?>?, key: String, value: String): Map<String?, String?> {
        val map = HashMap<String?, String?>()
        map[key] = value
        args?.let { map.putAll(it) }
        return map
    }

    /**
     * Records a join step: without success it marks the step as started, with it the step's
     * outcome. Times are milliseconds since the first step of this join.
     */
    @JvmOverloads
    fun recordProgress(step: String, success: Boolean? = null) {
        if (!enabled) {
            return
        }
        synchronized(joinProgress) {
            val now = System.currentTimeMillis()
            if (joinStartTime == 0L) {
                joinStartTime = now
            }
            val state = when (success) {
                null -> "start"
                true -> "success"
                false -> "failed"
            }
            joinProgress[step] = "$state@${now - joinStartTime}"
        }
    }

    /**
     * Prints and reports the recorded join steps, then clears them, so a second call reports
     * nothing until new steps are recorded.
     */
    fun checkAndPrintJoinProcess() {
        val process = synchronized(joinProgress) {
            if (joinProgress.isEmpty()) {
                return
            }
            val text = JSON.toJSONString(joinProgress)
            joinProgress.clear()
            joinStartTime = 0L
            text
        }
        AMSDKLogger.info(TAG, "join process $process")
        logEvent("conference", "joinProcess", mapOf("process" to process, "level" to "info"), false)
    }
}
