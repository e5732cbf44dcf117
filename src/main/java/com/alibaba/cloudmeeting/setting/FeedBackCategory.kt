/*
 * Integer feedback category codes passed between both screens and sent as questionType.
 */
package com.alibaba.cloudmeeting.setting

/**
 * @desc 搞一个常量定义
 */
object FeedBackCategory {
    const val SUGGESTION = 0
    const val ISSUE = 1
    const val REQUIREMENT = 2
}
