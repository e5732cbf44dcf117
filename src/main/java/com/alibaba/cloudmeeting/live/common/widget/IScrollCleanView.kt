/*
 * Contract for a view that turns swipes into clear and recovery actions, reporting positions
 * through callbacks.
 */
package com.alibaba.cloudmeeting.live.common.widget

interface IScrollCleanView {
    fun buildScrollAction()

    fun setClearOrientation(leftClear: Boolean)

    fun setPositionCallBack(callBack: IPositionCallBack?)

    fun setClearActionCallBack(callBack: IClearActionCallBack?)
}
