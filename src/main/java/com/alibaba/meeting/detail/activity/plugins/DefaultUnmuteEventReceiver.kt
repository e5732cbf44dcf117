/*
 * Shows a single unmute confirmation dialog for each UnMuteRequestEvent. The dialog goes on the
 * top activity when that is one of the three meeting screens, and otherwise on the activity given
 * at construction.
 */
package com.alibaba.meeting.detail.activity.plugins

import android.support.v4.app.FragmentActivity

import com.alibaba.footstone.framework.EventReceiver
import com.alibaba.meeting.detail.VideoMeetingDetailActivity
import com.alibaba.meeting.detail.activity.member.MeetingMemberListActivity
import com.alibaba.meeting.detail.activity.plugins.chat.MeetingChatActivity
import com.obravex.baseutil.Platform

/**
 * 取消静音请求处理器。
 *
 * 1. [VideoMeetingDetailActivity]
 * 2. [MeetingChatActivity]
 * 3. [MeetingMemberListActivity] or 不是已经在上面中的某一个，则使用创建Activity。
 */
class DefaultUnmuteEventReceiver(var activity: FragmentActivity?) : EventReceiver<UnMuteRequestEvent> {

    override fun onEvent(request: UnMuteRequestEvent) {
        var currentAct = Platform.getTopActivity()
        if (currentAct !is VideoMeetingDetailActivity
                && currentAct !is MeetingChatActivity
                && currentAct !is MeetingMemberListActivity) {
            // Falls back to the held activity, which is null after release, so the request is then
            // ignored by the type check below.
            currentAct = activity
        }

        val finalAct = currentAct

        if (finalAct is FragmentActivity) {
            var dialog = UnmuteRequestConfirmFragment.currentShowingDialog
            if (dialog == null) {
                // A dialog already held in currentShowingDialog is reused and keeps the user name
                // of the request that created it.
                dialog = UnmuteRequestConfirmFragment.create(finalAct, request.userName)
                UnmuteRequestConfirmFragment.currentShowingDialog = dialog
            }

            dialog.safeShow(finalAct, "unmute_confirm")
        }
    }

    fun release() {
        activity = null
    }
}
