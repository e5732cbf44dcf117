/*
 * Builds a two-button confirmation dialog that asks the local user whether to unmute, with the
 * requester's name in the message. The companion holds one shared reference, currentShowingDialog.
 * The cancel button, the confirm button and the cancel listener each reset it to null, so it no
 * longer points at a dialog closed by any of those paths.
 */
package com.alibaba.meeting.detail.activity.plugins

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.alibaba.meeting.R
import com.alibaba.meeting.detail.manager.AlilangMeetingManager
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment

class UnmuteRequestConfirmFragment {

    companion object {

        /**
         * The stored dialog holds a Context, which is why lint's static-field warning is
         * suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var currentShowingDialog: ConfirmDialogFragment? = null

        @JvmStatic
        fun create(context: Context, userName: String): ConfirmDialogFragment {

            val confirmFragment = ConfirmDialogFragment()
                    .setMessage(context.getString(R.string.meeting_ask_unmute_alert_content, userName))
                    .setLeftBtnText(context.getString(R.string.meeting_ask_unmute_alert_cancel))
                    .setRightBtnText(context.getString(R.string.meeting_ask_unmute_alert_confirm))
                    .setLeftClickListener(
                            View.OnClickListener { currentShowingDialog = null })
                    .setRightClickListener(
                            View.OnClickListener {
                                // Confirming unmutes the local publisher's audio; the ?. chain
                                // makes this do nothing when there is no current meeting manager
                                // or publisher client.
                                AlilangMeetingManager.getInstance().currentMeetingManager?.
                                        getPublisherClient()?.muteAudio(false, null)
                                currentShowingDialog = null
                            })
                    .setOnCancelListener(
                            View.OnClickListener { currentShowingDialog = null })
            return confirmFragment
        }
    }

}
