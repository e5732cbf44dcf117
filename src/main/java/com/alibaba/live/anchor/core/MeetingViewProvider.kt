/*
 * Supplies the IMeetingView that meeting events go to, or null.
 */
package com.alibaba.live.anchor.core

interface MeetingViewProvider {
    fun getMeetingView() : IMeetingView?
}
