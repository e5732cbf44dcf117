/*
 * Runs the meeting chat screen, with a message list fed by ChatMsgManager, an input box, a send
 * button and a "new message" jump button. Sent messages go to the current meeting manager and are
 * also handed to ChatMsgManager locally. Incoming messages reach onMessageAdded and are appended
 * to the adapter. The nested KeyBoardMonitor watches the window's visible height, and when the
 * keyboard appears the list scrolls to the bottom. A MeetingFinishEvent closes the screen, and
 * onDestroy detaches the receiver, the message listener and the keyboard observer that onCreate
 * attached.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.EventReceiver
import com.alibaba.meeting.R
import com.alibaba.meeting.detail.activity.MeetingFinishEvent
import com.alibaba.meeting.detail.manager.AlilangMeetingManager
import com.obravex.common.track.Tracker
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity

import kotlinx.android.synthetic.main.activity_meeting_chat.*

class MeetingChatActivity : BaseActivity(), KeyBoardStatusObserver, MessageAddedListener {
    companion object {
        private const val TAG = "MeetingChatActivity"
    }

    private var keyboardMonitor: KeyBoardMonitor? = null

    // Kept as a field so onMessageAdded can ask for the last visible position.
    private val listLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

    private val meetingFinishReceiver = EventReceiver<MeetingFinishEvent> {
        finish()
    }

    private val chatAdapter: ChatViewAdapter by lazy {
        ChatViewAdapter(LayoutInflater.from(this@MeetingChatActivity))
    }

    // Resolved on first send; if there is no meeting manager or publisher, it falls back to an
    // empty name.
    private val publisherName: String by lazy {
        AlilangMeetingManager.getInstance().currentMeetingManager?.getPublisherClient()?.getName() ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_chat)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
            override fun onActionClicked(v: View?, actionCode: Int) {
                if (actionCode == StandardTitleBar.VIEW_TYPE_BACK || actionCode == StandardTitleBar.VIEW_TYPE_BACKTEXT) {
                    onBackPressed()
                }
            }
        })

        // The monitor registers its layout listener in its own init block.
        keyboardMonitor = KeyBoardMonitor(window.decorView).also {
            it.statusObserver = this
        }

        BundlePlatform.getBundleContext().registerEventReceiver(MeetingFinishEvent::class.java, meetingFinishReceiver)


        chatList.layoutManager = listLayoutManager
        chatList.adapter = chatAdapter
        chatList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 不能向下滚动时，表示达到了底部
                if (!recyclerView.canScrollVertically(1)) {
                    btnNewMessage.visibility = View.GONE
                }
            }
        })

        editMessage.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only while there is text, and the click handler checks
                // again before sending.
                btnSendMessage.isEnabled = !TextUtils.isEmpty(s)
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })

        // Runs once when the main queue goes idle, because returning false removes the handler.
        // The stored messages are loaded first, then this activity is registered for new ones.
        Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
            chatAdapter.setData(ChatMsgManager.getChatMessages())
            ChatMsgManager.setMessageListener(this)
            false
        })


        btnSendMessage.setOnClickListener {
            val content = editMessage.text.toString()
            if (TextUtils.isEmpty(content)) {
                return@setOnClickListener
            }

            val chatMessage = AMSDKChatMessage()
            chatMessage.text = content
            chatMessage.timestamp = System.currentTimeMillis()
            chatMessage.type = "plainText"
            // With no current meeting manager nothing is sent, yet the message below is still
            // added to the local list.
            AlilangMeetingManager.getInstance().currentMeetingManager?.sendChatMessage(chatMessage, null)
            val chatMessageWrapper =ChatMessageWrapper(chatMessage, true, publisherName)

            ChatMsgManager.onChatMessage(chatMessageWrapper)

            // Clearing the field fires onTextChanged, which disables the send button again.
            editMessage.setText("")
            moveToBottom()

            Tracker.trackPageEvent(this.pageName, "chat_send")
        }

        // Added after the data loader, so on the same idle pass it scrolls once the list already
        // holds the stored messages.
        Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
            moveToBottom()
            false
        })

        btnNewMessage.setOnClickListener {
            moveToBottom()
        }
    }

    override fun onKeyboardStatusChanged(show: Boolean) {
        if (show) {
            moveToBottom()
        }
    }

    private fun moveToBottom() {
        btnNewMessage.visibility = View.GONE
        // The scroll happens only with two or more items. With one item, position is 0 and nothing
        // scrolls.
        val position = chatAdapter.itemCount - 1
        if (position > 0) {
            chatList.smoothScrollToPosition(position)
        }
    }

    // Detaching here stops ChatMsgManager, the event bus and the keyboard monitor from calling
    // into this finished activity.
    override fun onDestroy() {
        super.onDestroy()
        BundlePlatform.getBundleContext().unregisterEventReceiver(MeetingFinishEvent::class.java, meetingFinishReceiver)
        ChatMsgManager.setMessageListener(null)
        keyboardMonitor?.statusObserver = null
    }

    override fun onMessageAdded(msgWrapper: ChatMessageWrapper) {
        chatAdapter.appendData(msgWrapper)

        // The button shows only when the reader was not already at the bottom. For example, after
        // the append itemCount is 10, so the new item is at 9. A last visible position of 8 means
        // the previous last item was on screen and the button stays hidden, while 7 or less shows
        // it.
        if (listLayoutManager.findLastVisibleItemPosition() < chatAdapter.itemCount - 2) {
            btnNewMessage.visibility = View.VISIBLE
        } else {
            btnNewMessage.visibility = View.INVISIBLE
        }
    }

    // Detects the soft keyboard by comparing the window's visible height against a stored baseline
    // on every global layout.
    private class KeyBoardMonitor(val rootView: View) : ViewTreeObserver.OnGlobalLayoutListener {

        private val rect = Rect()
        /**
         * 0 means no baseline has been recorded yet.
         */
        private var rootViewVisibleHeight = 0

        internal var statusObserver : KeyBoardStatusObserver? = null

        init {
            rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }

        override
        fun onGlobalLayout() {
            //1、获取主布局矩形（显示窗口 现可见区域）
            rootView.getWindowVisibleDisplayFrame(rect)
            //2、计算可视（显示）高度
            val visibleHeight = rect.height()
            // The first layout only records the baseline and reports nothing.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return
            }
            //3、根据 可视（显示）高度是否变化，判断软键盘显示与隐藏状态
            if (rootViewVisibleHeight == visibleHeight) {
                return
            }

            // A shrink of more than 200px counts as the keyboard opening, for example 1800 down to
            // 1000. The baseline then moves to the new height, so the next change is measured from
            // there. Changes of 200px or less leave the baseline untouched.
            if (rootViewVisibleHeight - visibleHeight > 200) {         //显示
                rootViewVisibleHeight = visibleHeight
                statusObserver?.onKeyboardStatusChanged(true)
                return
            }

            if (visibleHeight - rootViewVisibleHeight > 200) {        //隐藏
                rootViewVisibleHeight = visibleHeight
                statusObserver?.onKeyboardStatusChanged(false)
                return
            }
        }
    }
}
