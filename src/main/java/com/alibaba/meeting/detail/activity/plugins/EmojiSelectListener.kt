/*
 * Callback receiving the ChatEmoji code the user picked.
 */
package com.alibaba.meeting.detail.activity.plugins

/**
 * 表情选择通知。
 *
 */
interface EmojiSelectListener {

    fun onEmojiSelected(emoji: Int)
}
