/*
 * Builds defaults for a new instant live and sends the creation request. The activity reads the
 * default subject and password to pre-fill its form, then calls createLive. The network result
 * comes back through the attached view as onLiveCreated or onFailed. The subscription is
 * registered with addDisposable so the presenter holds it.
 */
package com.alibaba.live.anchor.create

import android.content.Context
import com.alibaba.cloudmeeting.live.common.event.InstantLiveEvent
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.live.anchor.R
import com.alibaba.live.anchor.repository.AnchorRepository
import com.alibaba.live.anchor.repository.createLiveNetworkRepository
import com.alibaba.live.anchor.repository.getLiveNetworkName
import com.alibaba.live.anchor.utils.createRandomPassword
import com.obravex.baseutil.utils.SchedulerUtils
import com.obravex.mvp.RxPresenter
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class InstantLivePresenter : RxPresenter<ICreateLiveView>() {

    fun getDefaultLiveSubject(context: Context): String {
        // When the user service, its user info or the nickname is null, the same format string is
        // filled with an empty name instead.
        val userService: IUserService? = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
        return userService?.getUserInfo()?.nickName?.run {
            context.getString(R.string.live_create_default_subject, this)
        } ?: context.getString(R.string.live_create_default_subject, "")
    }

    fun getDefaultLivePassword(): String {
        return createRandomPassword()
    }

    fun createLive(subject: String, password: String, enablePassword: Boolean) {
        // The password is sent only when enablePassword is set; otherwise the flag is 0 and the
        // password null. A successful result is held for three seconds before it reaches the view,
        // while RxJava's delay passes errors on at once by default.
        addDisposable(createLiveNetworkRepository(AnchorRepository::class.java)
                .createInstantLive(
                        getLiveNetworkName(),
                        "now",
                        subject,
                        null,
                        System.currentTimeMillis(),
                        if (enablePassword) 1 else 0,
                        if (enablePassword) password else null
                )
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    BundlePlatform.getBundleContext().sendEvent(InstantLiveEvent())
                    // An InstantLiveEvent goes out on the bundle context before the view hears of
                    // the new live.
                    view?.onLiveCreated(result)
                }, { e ->
                    SchedulerUtils.runOnMainThread(Runnable {
                        // The throwable is turned into a displayable message, and the view is told
                        // on the main thread.
                        view?.onFailed(ErrorMsgUtil.getErrorMsg(e))
                    })
                }))
    }

}
