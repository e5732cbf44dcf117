/*
 * Bottom sheet offering five emoji buttons and a cancel button. Callers attach an
 * EmojiSelectListener through the chaining setter and then call safeShow. A tap on an emoji
 * reports its ChatEmoji code to the listener, and every tap closes the sheet.
 */
package com.alibaba.meeting.detail.activity.plugins

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.meeting.R
import com.alibaba.meeting.detail.activity.skeleton.AMUIFixedHeightBottomSheetFragment
import com.obravex.baseutil.Platform
import com.obravex.uikit.util.DialogHelper
import com.obravex.uikit.util.UIHelper
import com.obravex.utils.DimensionHelper

/**
 * 会议表情选择面板。
 *
 */
class MeetingEmojiSelectFragment : AMUIFixedHeightBottomSheetFragment(), View.OnClickListener {

    init {
        // Set at construction from Platform.getContext(), so no attached fragment is needed: 178
        // dp in pixels plus the navigation bar height.
        mMaxHeight = UIHelper.dp2px(Platform.getContext(), 178) +
                DimensionHelper.getNavigationBarHeight(Platform.getContext())
    }
    private var mListener: EmojiSelectListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_meeting_emoji_select, container, false)

        initViews(view)

        return view
    }

    /**
     * Returns this so the call can be chained straight into safeShow.
     */
    fun setEmojiSelectListener(listener: EmojiSelectListener): MeetingEmojiSelectFragment {
        mListener = listener
        return this
    }

    /**
     * All six buttons share this fragment as their click listener; onClick tells them apart by
     * view id.
     */
    private fun initViews(contentView: View) {

        contentView.findViewById<View>(R.id.emojiLike).apply {
            setOnClickListener(this@MeetingEmojiSelectFragment)
        }

        contentView.findViewById<View>(R.id.emojiApplaud).apply {
            setOnClickListener(this@MeetingEmojiSelectFragment)
        }

        contentView.findViewById<View>(R.id.emojiRaise).apply {
            setOnClickListener(this@MeetingEmojiSelectFragment)
        }

        contentView.findViewById<View>(R.id.emojiOk).apply {
            setOnClickListener(this@MeetingEmojiSelectFragment)
        }

        contentView.findViewById<View>(R.id.emojiVote).apply {
            setOnClickListener(this@MeetingEmojiSelectFragment)
        }
        contentView.findViewById<View>(R.id.btnCancel).apply {
            setOnClickListener(this@MeetingEmojiSelectFragment)
        }

    }

    fun safeShow(activity: FragmentActivity, tag: String) {
        DialogHelper.showDialogFragment(activity, this, tag)
    }

    override fun onClick(v: View) {
        val id = v.id

        // Without a listener, any tap only closes the sheet.
        if (mListener == null) {
            dismiss()
            return
        }

        // The cancel button matches no branch below, so it only reaches dismiss.
        if (id == R.id.emojiLike) {
            mListener!!.onEmojiSelected(ChatEmoji.LIKE)
        } else if (id == R.id.emojiApplaud) {
            mListener!!.onEmojiSelected(ChatEmoji.APPLAUD)
        } else if (id == R.id.emojiRaise) {
            mListener!!.onEmojiSelected(ChatEmoji.RAISE)
        } else if (id == R.id.emojiOk) {
            mListener!!.onEmojiSelected(ChatEmoji.OK)
        } else if (id == R.id.emojiVote) {
            mListener!!.onEmojiSelected(ChatEmoji.VOTE)
        }

        dismiss()
    }
}
