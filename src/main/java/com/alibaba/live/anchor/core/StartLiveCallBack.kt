/*
 * Two callbacks: entering the live room starts, or loading live details failed with an error.
 */
package com.alibaba.live.anchor.core

interface StartLiveCallBack {
    fun onStartEnterLiveRoom()

    fun onGetLiveDetailFailed(throwable: Throwable)
}
