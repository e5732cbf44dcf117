package com.alibaba.live.anchor.core

/**
 * 房间人数监听
 */
interface MeetingMemberCountsChangeListener {
    /**
     * 在线/离线人数
     * @param onlineCounts  在线人数
     * @param offlineCounts 离线人数
     */
    fun onMemberCountsChanged(onlineCounts: Int, offlineCounts: Int)
}
