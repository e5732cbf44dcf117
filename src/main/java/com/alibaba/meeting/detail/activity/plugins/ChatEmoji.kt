/*
 * Integer codes for five emoji reactions, picked in MeetingEmojiSelectFragment and turned into
 * images by ChatUtils.mapperEmojiRes.
 */
package com.alibaba.meeting.detail.activity.plugins

object ChatEmoji {

    /**
     * 鼓掌
     */
    const val APPLAUD = 0

    /**
     * 举手
     */
    const val RAISE = 1

    /**
     * 点赞
     */
    const val LIKE = 2

    /**
     * OK
     */
    const val OK = 3

    /**
     * 投票
     */
    const val VOTE = 4

}
