/*
 * Callbacks for the create or update result of LiveScheduleOrModifyPresenter.
 */
package com.obravex.scheduled.schedule.presenter

import com.obravex.scheduled.home.entity.LiveItemInfo

interface IScheduleLiveView {
	fun onSuccess(detail: LiveItemInfo)
	fun onFailed(msg: String)
}
