/*
 * Handles actions on an existing live: deleting it, loading its detail and deciding whether
 * deletion is allowed. Requests go through ScheduledRepository, and results are delivered on the
 * main thread to whichever view is attached, if any. Subscriptions are registered with
 * addDisposable. A successful delete also broadcasts ScheduledChangeEvent so that other screens
 * can refresh.
 */
package com.obravex.scheduled.schedule.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.common.log.Logger
import com.obravex.mvp.RxPresenter
import com.obravex.scheduled.ScheduledRepository
import com.obravex.scheduled.home.entity.LiveItemInfo
import com.obravex.scheduled.schedule.event.ScheduledChangeEvent
import com.obravex.scheduled.utils.createService
import com.obravex.scheduled.utils.getBizName
import com.obravex.scheduled.utils.getCurrentUserAccount
import com.obravex.scheduled.utils.isCurrentUser
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.android.schedulers.AndroidSchedulers

class LiveActionPresenter : RxPresenter<ILiveActionView>() {
	/**
	 * This stays null until loadLiveDetail succeeds, and it is replaced on each later success.
	 */
	private var currentLiveInfo: LiveItemInfo? = null

	fun getCurrentLiveInfo(): LiveItemInfo? {
		return currentLiveInfo
	}

	fun deleteLive(liveUUID: String) {
		val userId = getCurrentUserAccount()
		// With no current account, no request is made and the view gets no callback at all.
		if (TextUtils.isEmpty(userId)) return

		val source = createService(ScheduledRepository::class.java)
			.deleteLive(getBizName(), liveUUID, userId!!)
		addDisposable(source.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ t ->
				view?.onSuccess(t.result ?: false)
				BundlePlatform.getBundleContext().sendEvent(ScheduledChangeEvent())
			}, { throwable -> view?.onFailed(ErrorMsgUtil.getErrorMsg(throwable)) })
		)
	}

	fun loadLiveDetail(liveUUID: String, account: String) {
		val source = createService(ScheduledRepository::class.java)
			.liveDetail(getBizName(), liveUUID, account)
		addDisposable(source.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ t ->
				currentLiveInfo = t.liveInfo
				view?.onQueryLiveInfoSuccess(t.liveInfo)
			}, { throwable -> view?.onQueryLiveInfoFailed(ErrorMsgUtil.getErrorMsg(throwable)) })
		)
	}

	fun canDeleteLive(detail: LiveItemInfo): Boolean {
		Logger.debugFormat("Scheduled", "LiveAction", "canDeleteLive detail: %s, userId: %s",
			JSON.toJSONString(detail), getCurrentUserAccount())

		// Both conditions must hold. For example, a creator viewing a live whose liveStatus is 1
		// still gets false.
		return isCurrentUser(detail.creator) &&
				detail.liveStatus != 1
	}

	companion object

}
