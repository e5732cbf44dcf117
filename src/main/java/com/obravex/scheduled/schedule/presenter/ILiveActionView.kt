/*
 * Main-thread callbacks from LiveActionPresenter for deletion results and live detail queries.
 */
package com.obravex.scheduled.schedule.presenter

import com.obravex.scheduled.home.entity.LiveItemInfo

interface ILiveActionView {
	fun onSuccess(result: Boolean)
	fun onFailed(msg: String)
	fun onQueryLiveInfoSuccess(detail: LiveItemInfo)
	fun onQueryLiveInfoFailed(msg: String)
}
