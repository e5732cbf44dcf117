/*
 * Serves both scheduling a new live and editing an existing one, and a non-null actionDetail
 * selects edit mode. The presenter owns one start Calendar that the screen reads, sets and
 * formats. submitLive copies that time into the item and routes to updateLive or createLive. Both
 * routes report the returned LiveItemInfo to the view on the main thread and broadcast
 * ScheduledChangeEvent. The password helpers take their values from the saved live in edit mode
 * and from local state otherwise.
 */
package com.obravex.scheduled.schedule.presenter

import android.content.Context
import android.text.TextUtils
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.mvp.RxPresenter
import com.obravex.scheduled.R
import com.obravex.scheduled.ScheduledRepository
import com.obravex.scheduled.home.entity.LiveItemInfo
import com.obravex.scheduled.schedule.PasswordFlag
import com.obravex.scheduled.schedule.entity.ScheduledLiveItem
import com.obravex.scheduled.schedule.event.ScheduledChangeEvent
import com.obravex.scheduled.utils.CalendarFormat
import com.obravex.scheduled.utils.createService
import com.obravex.scheduled.utils.getBizName
import com.obravex.scheduled.utils.getDefaultPassword
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Calendar

class LiveScheduleOrModifyPresenter constructor(
	private val actionDetail: LiveItemInfo?
) : RxPresenter<IScheduleLiveView>() {
	/**
	 * This starts at construction time. In edit mode the saved bookTime only appears after
	 * resetStartTime is called.
	 */
	private val startCalendar = Calendar.getInstance()

	/**
	 * Returns the presenter's own instance, so changes the caller makes to it change the time that
	 * is submitted.
	 */
	fun getStartCalendar(): Calendar {
		return startCalendar
	}

	fun hasActionDetail(): Boolean {
		return null!= actionDetail
	}

	fun resetStartTime() {
		if (null == actionDetail) {
			startCalendar.timeInMillis = System.currentTimeMillis()
		} else {
			startCalendar.timeInMillis = actionDetail.bookTime
		}
	}

	/**
	 * The item is normalised before dispatch, so both the create and update requests see the final
	 * password and time.
	 */
	fun submitLive(item: ScheduledLiveItem) {
		// When item.passwordEnabled is false, password is sent as an empty string.
		item.password = if (item.passwordEnabled) item.password else ""
		// Overwrites any bookTime already on the item with the presenter's start time.
		item.bookTime = startCalendar.timeInMillis
		if (null != actionDetail) {
			updateLive(item, actionDetail.liveUUID)
		} else {
			createLive(item)
		}
	}

	private fun createLive(item:ScheduledLiveItem) {
		// Maps the boolean to the 1/0 flag the repository expects.
		val passwordFlag = if (item.passwordEnabled) PasswordFlag.enabledFlag else PasswordFlag.disabledFlag
		val source = createService(ScheduledRepository::class.java)
			.createLive(getBizName(),item.account,item.type,item.liveName,item.liveDesc,
				item.bookTime,item.liveBizType,item.coverImg,passwordFlag,item.password)
		addDisposable(source.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ t ->
				val liveInfo = t.liveInfo!!
				view?.onSuccess(liveInfo)
				BundlePlatform.getBundleContext().sendEvent(ScheduledChangeEvent())
			}, { throwable -> view?.onFailed(ErrorMsgUtil.getErrorMsg(throwable)) })
		)
	}

	/**
	 * Update sends liveUUID where create sends type. The argument order also differs from
	 * createLive, so check each position when changing either call.
	 */
	private fun updateLive(item:ScheduledLiveItem, liveUUID: String) {
		val passwordFlag = if (item.passwordEnabled) PasswordFlag.enabledFlag else PasswordFlag.disabledFlag
		val source = createService(ScheduledRepository::class.java)
			.updateLive(getBizName(),item.account,liveUUID,item.liveName,item.liveDesc,
				item.password,item.bookTime,passwordFlag,item.coverImg)
		addDisposable(source.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ t ->
				val liveInfo = t.liveInfo!!
				view?.onSuccess(liveInfo)
				BundlePlatform.getBundleContext().sendEvent(ScheduledChangeEvent())
			}, { throwable -> view?.onFailed(ErrorMsgUtil.getErrorMsg(throwable)) })
		)
	}

	/**
	 * In edit mode this returns the saved name. Otherwise it returns the default subject text
	 * filled with the user's nickname, or an empty nickname when there is no user info.
	 */
	fun getSubject(context: Context): String {
		return if (null != actionDetail) {
			actionDetail.liveName ?: ""
		} else {
			val service = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
			val userInfo = service.userInfo
			context.getString(R.string.live_schedule_subject_default_content,
				userInfo?.nickName ?: "")
		}
	}

	fun formatStartTime(): String {
		return getSimpleDateFormat().format(startCalendar.timeInMillis)
	}

	/**
	 * The lazy delegate returns the shared CalendarFormat.dateTimeFormat instance on first use,
	 * not a new formatter.
	 */
	private val simpleDateFormatDelegate = lazy(object : () -> SimpleDateFormat {
		override fun invoke(): SimpleDateFormat {
			return CalendarFormat.dateTimeFormat
		}
	})

	private fun getSimpleDateFormat(): SimpleDateFormat {
		return simpleDateFormatDelegate.value
	}

	/**
	 * Read once, when the presenter is constructed.
	 */
	private var defaultPassword: String? = getDefaultPassword()

	/**
	 * In edit mode a saved password of null or "" falls back to the default. For example, a saved
	 * "" returns defaultPassword.
	 */
	fun getPassword(): String? {
		if (hasActionDetail()) {
			var password = actionDetail?.password

			return if (TextUtils.isEmpty(password)) defaultPassword else password
		}
		return defaultPassword
	}

	/**
	 * This is only consulted in create mode. In edit mode setPasswordEnabled has no effect on
	 * isPasswordEnabled.
	 */
	private var passwordEnabled: Boolean = true

	fun setPasswordEnabled(enabled: Boolean) {
		passwordEnabled = enabled
	}

	fun isPasswordEnabled(): Boolean {
		if (hasActionDetail()) {
			// In edit mode the answer comes from whether the saved live has a non-empty password.
			return !TextUtils.isEmpty(actionDetail?.password)
		}
		return passwordEnabled
	}

	/**
	 * The length must be 6 to 10 inclusive. "12345" gives false, "123456" gives true, an
	 * 11-character string gives false, and "" gives false.
	 */
	fun isValidPassword(password: String): Boolean {
		if (!TextUtils.isEmpty(password)) {
			val count = password.length
			return count in 6..10
		}
		return false
	}

	/**
	 * A null calendar is ignored. Only the millisecond instant is copied, so startCalendar keeps
	 * its own time zone.
	 */
	fun setStartTime(calendar: Calendar?) {
		if (null != calendar) {
			startCalendar.timeInMillis = calendar.timeInMillis
		}
	}

	companion object

}
