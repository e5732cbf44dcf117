/*
 * Loads the live home list for the current user and reports it to ILiveHomeView. requestHomeList
 * runs the use case in cache-only or cache-plus-server mode. Results pass through the shared
 * filter and mapper and are observed on the main thread by a fresh HomeListObserver. That observer
 * turns empty results and no-content errors into the no-info state and other errors into an error
 * message.
 */
package com.obravex.scheduled.home

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.obravex.baseutil.Platform
import com.obravex.common.log.Logger
import com.obravex.mvp.RxPresenter
import com.obravex.network.exception.NoContentException
import com.obravex.scheduled.R
import com.obravex.scheduled.home.entity.LiveInfoListWrapper
import com.obravex.scheduled.home.usecase.LiveHomeQueryParam
import com.obravex.scheduled.home.usecase.LiveHomeUseCase
import com.obravex.scheduled.home.usecase.NoCacheDataException
import com.obravex.scheduled.utils.getCurrentUserAccount
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LiveHomePresenter : RxPresenter<ILiveHomeView>() {

    companion object {
        private const val TAG = "LiveHomePresenter"
    }

    private var liveHomeUseCase: LiveHomeUseCase? = null

    fun requestHomeList(cacheOnly: Boolean) {
        val userId = getCurrentUserAccount();
        // With no account, the view gets a system error and no request is made.
        if (TextUtils.isEmpty(userId)) {
            view?.onError(Platform.getContext().getString(R.string.error_system))
            return;
        }

        // The use case is created on the first request and reused after that.
        if (liveHomeUseCase == null) {
            liveHomeUseCase = LiveHomeUseCase()
        }
        val sourceStrategy = if (cacheOnly) CacheParallelUseCase.CacheMode.MODE_CACHE_ONLY else CacheParallelUseCase.CacheMode.MODE_BOTH_CACHE_SERVER

        val observable = liveHomeUseCase!!.execute(CacheParallelUseCase.Param(sourceStrategy, LiveHomeQueryParam(userId!!)))
                .filter (LiveHomePresenterResultFilter.instance )
                .map ( LiveHomePresenterResultMapper.instance)
                .observeOn(AndroidSchedulers.mainThread())
        subscribeHomeList(observable)
    }

    private fun subscribeHomeList(observable: Observable<LiveInfoListWrapper>) {
        // subscribeOn moves the use case and the filter/map work onto the io scheduler.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HomeListObserver())
    }

    /**
     * A new observer is created per request, so hasLoaded starts false for each call.
     */
    private inner class HomeListObserver : Observer<LiveInfoListWrapper> {

        private var hasLoaded: Boolean = false;

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(result: LiveInfoListWrapper) {
            handleResult(result)
        }

        private fun handleResult(result: LiveInfoListWrapper) {
            Logger.debugFormat("Scheduled", TAG, "getHomeList: %s", JSON.toJSONString(result))

            // A null or empty list shows the no-info state and leaves hasLoaded unchanged.
            if (result.result.isNullOrEmpty()) {
                view?.onNoLiveHomeInfo()
            } else {
                hasLoaded = true;
                view?.onLiveHomeInfoLoaded(result.result)
            }
        }

        override fun onError(t: Throwable) {
            if (t is NoContentException || t is NoCacheDataException) {
                view?.onNoLiveHomeInfo()
            } else {
                // A cached list can arrive first, and the server failure that the filter rethrows
                // comes after it. In that case hasLoaded is true, so the error is only logged and
                // the shown list stays.
                if (!hasLoaded) {
                    view?.onError(ErrorMsgUtil.getErrorMsg(t))
                }
            }
            Logger.errorThrowable("Scheduled", TAG, "onError: ", t)
        }

        override fun onComplete() {
        }

    }
}
