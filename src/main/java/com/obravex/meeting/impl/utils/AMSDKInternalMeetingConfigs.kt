/*
 * Mutable per-meeting configuration: context, the room, appointment and meeting identifiers, the
 * master participant and several flags. commonConfig is lateinit and must be assigned before it is
 * read. okHttpClient is fetched lazily from AMSDKInstanceHolder.getDnsClient on first access,
 * using the constructor's usePre flag.
 */
package com.obravex.meeting.impl.utils

import android.content.Context
import com.obravex.meeting.impl.initialize.AMSDKCommonMeetingConfig
import com.obravex.meeting.impl.initialize.AMSDKMeetingInitializer

internal class AMSDKInternalMeetingConfigs @JvmOverloads constructor(usePre: Boolean = false) {
    lateinit var commonConfig: AMSDKCommonMeetingConfig
    var isMcu = false
    var context: Context? = null
    var uuid: String? = null
    var roomId: Long? = null
    var appointmentId: Long? = null
    var meetingId: String? = null
    var isEnabled
            = false
    var monitorScreenForCamera
            = true
        /**
         * Only this class can change monitorScreenForCamera; in the code here it stays true.
         */
        private set
    var meetingInitializer: AMSDKMeetingInitializer? = null
    var masterId: String? = null
    var masterUUID: String? = null
    var masterName: String? = null
    var isOrganizer
            = false

    /**
     * getDnsClient caches one client per process, so usePre here takes effect only if no DNS
     * client was created before.
     */
    val okHttpClient by lazy { AMSDKInstanceHolder.getDnsClient(usePre) }

    /**
     * Leaves out context, commonConfig and several flags, so printing never reads the lateinit
     * field, which would throw if unset.
     */
    override fun toString(): String {
        return "AMSDKMeetingConfigs(" +
                "mcu=$isMcu, " +
                "Uuid=$uuid, " +
                "roomId=$roomId, " +
                "appointmentId=$appointmentId, " +
                "meetingId=$meetingId, " +
                " monitorScreenForCamera=$monitorScreenForCamera, " +
                " masterId=$masterId, " +
                "masterUUID=$masterUUID')"
    }
}
