/*
 * Callbacks a live-creation screen implements to hear of creation, joining and failure.
 */
package com.alibaba.live.anchor.create

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData

interface ICreateLiveView {

    fun onLiveCreated(detail: LiveDetailData)

    fun onLiveJoined()

    fun onFailed(msg: String)

}
