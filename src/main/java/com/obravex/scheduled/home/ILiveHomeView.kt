/*
 * Callbacks a live-home loader uses to report a loaded item list, an empty result or an error
 * message.
 */
package com.obravex.scheduled.home

import com.obravex.scheduled.home.entity.LiveHomeItemInfo

interface ILiveHomeView {

    fun onLiveHomeInfoLoaded(liveInfoList: List<LiveHomeItemInfo>): Unit

    fun onNoLiveHomeInfo(): Unit

    fun onError(msg: String): Unit
}
