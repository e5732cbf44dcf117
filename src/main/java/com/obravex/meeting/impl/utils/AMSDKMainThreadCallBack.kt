/*
 * Relays meeting SDK callbacks to an application callback on the Android main thread. Each
 * override can be called on any thread; it packs its arguments into a CallBackMsg, appends it to a
 * FIFO queue and posts an empty message to a main-looper Handler. The handler drains the whole
 * queue and calls the matching method on whatever callBack is set at that moment. After stop(),
 * later callbacks other than onMeetingJoined are dropped on entry, while anything already queued
 * is still delivered.
 */
package com.obravex.meeting.impl.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingCallBack
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.impl.loggor.AMSDKLogger
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * SDK 回调到应用层Callback ThreadSafe Wrapper
 * 向Callback delegate方法并切换线程到主线程
 */
internal class AMSDKMainThreadCallBack : AMSDKMeetingCallBack {
  /**
   * Read again for each dequeued message, so replacing it redirects messages that are still
   * pending. While it is null, dequeued messages are discarded without being delivered.
   */
  var callBack: AMSDKMeetingCallBack? = null
  /**
   * Cleared by stop() and never set back. Every override except onMeetingJoined checks it before
   * queuing.
   */
  private var callBackEnabled = true
  /**
   * Calling threads add and the main thread polls. LinkedBlockingQueue allows concurrent add and
   * poll and keeps FIFO order.
   */
  private val msgQueue: Queue<CallBackMsg> = LinkedBlockingQueue()
  /**
   * Bound to the main looper at construction, so dispatch runs on the main thread whichever thread
   * built this object. The posted Message carries no data and only wakes the handler.
   */
  private val handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
    var cbMsg = msgQueue.poll()
    // One wake-up drains everything queued, so later wake-ups may find the queue empty. Example:
    // onError then onMeetingFinish from a worker thread queue [ERROR, FINISH] and post two
    // messages; the first run delivers both in order, and the second polls null and returns true.
    while (cbMsg != null) {
      val back = callBack
      when (cbMsg.msgType) {
        MSG_MEETING_JOINED -> {
          AMSDKLogger.debug(TAG, "onMeetingJoined")
          back?.onMeetingJoined()
        }

        // onStreamStatusChange always sets client, which the !! relies on.
        MSG_STREAM_STATUS_CHANGE -> back?.onStreamStatusChange(
            cbMsg.client!!,
            cbMsg.streamActive
        )

        MSG_MEETING_FINISH -> {
          AMSDKLogger.debug(TAG, "onMeetingFinish ${cbMsg.finishCode} ${cbMsg.reason}")
          back?.onMeetingFinish(cbMsg.finishCode, cbMsg.reason)
        }

        MSG_CHANNEL_MESSAGE -> back?.onChannelMessage(cbMsg.channelMsg)
        MSG_ERROR -> {
          AMSDKLogger.debug(TAG, "onError ${cbMsg.errorCode} ${cbMsg.reason}")
          back?.onError(cbMsg.errorCode, cbMsg.reason)
        }

        MSG_CLIENT_LIST_CHANGE -> back?.onClientListChange(cbMsg.clientList, cbMsg.listEvent)
        MSG_CLIENT_STATUS_CHANGE -> back?.onClientStatusChange(cbMsg.client!!, cbMsg.statusEvent)
        MSG_WHISTLING_NOISE_CHANGE -> back?.onWhistlingNoiseStatusChange()
        MSG_STATUS_CHANGE -> back?.onMeetingStatusChange(cbMsg.connectStatus)
        // onChatMessage always sets chatMsg. client may be null and is passed through unchanged.
        MSG_CHAT_MESSAGE -> back?.onChatMessage(cbMsg.chatMsg!!, cbMsg.client)
        MSG_MUTE_MESSAGE -> back?.onReceiveAudioMute(cbMsg.client!!, cbMsg.audioMuteMsg)
        else -> {
          // unknown message type: stop dispatching the queue for now
          return@Callback true
        }
      }
      cbMsg = msgQueue.poll()
    }
    // Returning true marks the Message as handled, so Handler.handleMessage is not called for it.
    true
  })

  /**
   * Neither msgQueue nor callBack is cleared, so messages queued before this call are still
   * delivered.
   */
  fun stop() {
    AMSDKLogger.debug(TAG, "stop meeting callback")
    this.callBackEnabled = false
  }

  /**
   * This override has no callBackEnabled check, so a join is queued and delivered even after
   * stop().
   */
  override fun onMeetingJoined() {
    msgQueue.add(CallBackMsg(MSG_MEETING_JOINED))
    // The Message's what is always MSG_BASE. The real type travels in CallBackMsg.msgType, which
    // the handler reads from the queue.
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean) {
    // Every later override uses the same check: after stop() the event is only logged and dropped,
    // never queued.
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip stream status change callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_STREAM_STATUS_CHANGE,
          client = client,
          streamActive = streamActive
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onMeetingFinish(code: AMSDKFinishCode, reason: String?) {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip meeting finish callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_MEETING_FINISH,
          finishCode = code,
          reason = reason
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onChannelMessage(msg: String) {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip channel message callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_CHANNEL_MESSAGE,
          channelMsg = msg
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip channel message callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_CHAT_MESSAGE,
          client = client,
          chatMsg = msg
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onReceiveAudioMute(requester: AMSDKMeetingClient, mute: Boolean) {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip channel message callback after stop callback")
      return
    }
    msgQueue.add(
      CallBackMsg(
        msgType = MSG_MUTE_MESSAGE,
        client = requester,
        audioMuteMsg = mute
      )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onError(code: AMSDKErrorCode, reason: String?) {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip error callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_ERROR,
          errorCode = code,
          reason = reason
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip client list callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_CLIENT_LIST_CHANGE,
          clientList = list,
          listEvent = event
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip client status callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_CLIENT_STATUS_CHANGE,
          client = client,
          statusEvent = event
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onWhistlingNoiseStatusChange() {
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip client status callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
            MSG_WHISTLING_NOISE_CHANGE,
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  override fun onMeetingStatusChange(status: AMSDKMeetingStatus) {
    // Logged before the check, so status changes still appear in the log after stop().
    AMSDKLogger.debug(TAG, "onMeetingStatusChanged:$status")
    if (!this.callBackEnabled) {
      AMSDKLogger.debug(TAG, "skip client status callback after stop callback")
      return
    }
    msgQueue.add(
        CallBackMsg(
          MSG_STATUS_CHANGE,
          connectStatus = status
        )
    )
    handler.sendEmptyMessage(MSG_BASE)
  }

  /**
   * One class carries the arguments of every callback. Each type fills only its own fields, and
   * the rest keep defaults that the handler never reads for that type. Example: MSG_ERROR sets
   * errorCode and reason, which leaves finishCode at SIGNALING_ERROR, unused.
   */
  private class CallBackMsg(
    val msgType: Int = 0,
    val client: AMSDKMeetingClient? = null,
    val streamActive: Boolean = false,
    val finishCode: AMSDKFinishCode = AMSDKFinishCode.SIGNALING_ERROR,
    val errorCode: AMSDKErrorCode = AMSDKErrorCode.UNEXPECTED_STATUS,
    val reason: String? = null,
    val channelMsg: String = "",
    val audioMuteMsg: Boolean = false,
    val chatMsg: AMSDKChatMessage? = null,
    val clientList: List<AMSDKMeetingClient> = listOf(),
    val listEvent: AMSDKClientListEvent = AMSDKClientListEvent.EVENT_INIT,
    val statusEvent: AMSDKStatusEvent = AMSDKStatusEvent.STATUS_STREAM_READY,
    val connectStatus: AMSDKMeetingStatus = AMSDKMeetingStatus.STATUS_IDLE

  ) {
    companion object {

    }
  }

  companion object {
    private const val MSG_BASE = 1111

    /**
     * Dispatch codes stored in CallBackMsg.msgType. The handler's when maps each code to one
     * AMSDKMeetingCallBack method.
     */
    private const val MSG_MEETING_JOINED = 1
    private const val MSG_STREAM_STATUS_CHANGE = 2
    private const val MSG_MEETING_FINISH = 3
    private const val MSG_CHANNEL_MESSAGE = 4
    private const val MSG_ERROR = 5
    private const val MSG_CLIENT_LIST_CHANGE = 6
    private const val MSG_CLIENT_STATUS_CHANGE = 7
    private const val MSG_WHISTLING_NOISE_CHANGE = 8
    private const val MSG_STATUS_CHANGE = 9
    private const val MSG_CHAT_MESSAGE = 10
    private const val MSG_MUTE_MESSAGE = 11


    private const val TAG = "AMSDKThreadCallBack"
  }
}
