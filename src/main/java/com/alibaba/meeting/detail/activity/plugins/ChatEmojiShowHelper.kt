/*
 * Shows up to three recent emoji reactions with sender names in a bound RecyclerView, and each one
 * disappears five seconds after it arrives. newEmojiMessage appends to the adapter, keyed by
 * arrival time in milliseconds, and posts a delayed handler message carrying that key; the handler
 * later removes the matching entry. The adapter fades older rows by their position, while show and
 * hide fade the whole list in or out. Show and hide do nothing until bindRecyclerView has been
 * called, and release drops the view reference.
 */
package com.alibaba.meeting.detail.activity.plugins

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.meeting.R
import com.alibaba.meeting.detail.activity.plugins.chat.ChatUtils
import com.obravex.uikit.util.UIHelper

/**
 * 表情展示区域。
 *
 */
class ChatEmojiShowHelper(context: Context) {
    /**
     * Null before bindRecyclerView and after release; show and hide return early while it is null.
     */
    private var recyclerView: RecyclerView? = null

    private var emojiAdapter: EmojiAdapter

    private var hideAnimator: Animator? = null


    init {
        val inflater = LayoutInflater.from(context)

        val alphaData = arrayOf(
                1.0f, 0.6f, 0.3f
        )

        // The alpha table needs at least MAX_SHOW_SIZE entries, since onBindViewHolder indexes it
        // by distance from the newest row.
        emojiAdapter = EmojiAdapter(inflater, MAX_SHOW_SIZE, alphaData)
    }

    fun bindRecyclerView(view: RecyclerView) {

        this.recyclerView = view
        val linearLayoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        // Stacking from the end keeps the newest emoji, which is appended last, at the bottom of
        // the list.
        linearLayoutManager.setStackFromEnd(true)
        view.layoutManager = linearLayoutManager
        view.adapter = emojiAdapter
        view.addItemDecoration(SpaceItemDecoration(UIHelper.dp2px(view.context, 8)))
    }

    fun newEmojiMessage(emoji: Int, userName: String?) {
        val currentTimeMillis = System.currentTimeMillis()
        // The arrival time also serves as the message id that the delayed removal matches on.
        emojiAdapter.appendData(EmojiMessage(emoji, userName, currentTimeMillis))

        //增加到数据后，再开启一个表情移除延迟任务
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage().apply {
            obj = currentTimeMillis
            what = MSG_REMOVE_MSG
        }, EMOJI_DISMISS_DELAY)
    }

    fun release() {
        recyclerView = null
    }

    fun show() {
        var recyclerView = this.recyclerView ?: return
        // Cancelling a running fade-out also reaches its onAnimationEnd, which sets GONE, so the
        // visibility check below then lets the fade-in start.
        hideAnimator?.cancel()
        //如果已经显示，则不执行
        if (recyclerView.visibility == View.VISIBLE) {
            return
        }

        ObjectAnimator.ofFloat(recyclerView, "alpha", 0.0f, 1.0f).apply {
            duration = 500
        }.run {
            recyclerView.visibility = View.VISIBLE
            start()
        }
    }

    fun hide() {
        val recyclerView = this.recyclerView ?: return
        //如果已经隐藏，则不执行
        if (recyclerView.visibility != View.VISIBLE) {
            return
        }

        ObjectAnimator.ofFloat(recyclerView, "alpha", 1.0f, 0.0f).apply {
            // Kept so that show can cancel this fade-out.
            hideAnimator = this
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    recyclerView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
            duration = 1000
        }.run {
            start()
        }
    }

    /**
     * 用于定时移除表情弹幕的handler。
     */
    private val MSG_REMOVE_MSG = 1111
    private val EMOJI_DISMISS_DELAY = 5 * 1000L

    /**
     * Bound to the looper of the thread that builds the helper, so removals run on that thread.
     * Returning true marks MSG_REMOVE_MSG as handled; other messages fall through.
     */
    private val mainHandler = Handler(Looper.myLooper(), Handler.Callback {

        if (it.what == MSG_REMOVE_MSG) {
            // 执行删除
            (it.obj as? Long)?.run {
                emojiAdapter.removeEmoji(this)
            }

            true
        } else {
            false
        }
    })

    class EmojiMessage(val emoji: Int,
                       val userName: String?,
                       val msgId: Long)

    class EmojiAdapter(private val inflater: LayoutInflater,
                       private val maxShowItems: Int,
                       private val alphas: Array<Float>?) : RecyclerView.Adapter<EmojiViewHolder>() {


        private val emojiData = ArrayList<EmojiMessage>()

        fun appendData(msg: EmojiMessage) {
            // At three entries the oldest is dropped at once; its later timed removal then finds
            // no match and does nothing.
            if (emojiData.size >= maxShowItems) {
                emojiData.removeAt(0)
            }
            emojiData.add(msg)
            // Every row is rebound because each row's alpha depends on its distance from the
            // newest entry.
            notifyDataSetChanged()
        }

        fun removeEmoji(msgId: Long) {
            // Removes only the first entry with this id, so two emojis from the same millisecond
            // are cleared one at a time by their two messages.
            emojiData.firstOrNull { it.msgId == msgId }?.let {
                emojiData.remove(it)
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
            return EmojiViewHolder(inflater.inflate(R.layout.layout_meeting_emoji_item, parent, false))
        }

        override fun getItemCount(): Int {
            return emojiData.size
        }

        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {

            // Counts back from the newest row: with three rows, position 2 gets alpha 1.0,
            // position 1 gets 0.6 and position 0 gets 0.3. With one row, position 0 gets 1.0.
            val reversePosition = emojiData.size - 1 - position
            val message = emojiData[position]
            val alpha = alphas?.get(reversePosition) ?: 1.0f
            holder.bindData(message, alpha)

        }

    }

    class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(emojiMessage: EmojiMessage, alpha: Float) {

            itemView.findViewById<TextView>(R.id.emojiSender).apply {
                text = emojiMessage.userName
            }

            val res = ChatUtils.mapperEmojiRes(emojiMessage.emoji)
            if (res != null) {
                itemView.findViewById<ImageView>(R.id.emojiIcon).apply {
                    visibility = View.VISIBLE
                }.run {
                    itemView.findViewById<ImageView>(R.id.emojiIcon).setImageResource(res)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.emojiIcon).apply {
                    visibility = View.GONE
                }
            }

            itemView.alpha = alpha
        }
    }

    companion object {
        private const val TAG = "ChatEmojiShowHelper"
        private const val MAX_SHOW_SIZE = 3
    }
}
