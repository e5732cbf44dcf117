/*
 * Decides which use-case results reach the presenter. A failed server-only result ends the stream
 * by rethrowing its error. Other failures are dropped, including the no-cache case, and successful
 * results pass through.
 */
package com.obravex.scheduled.home

import com.obravex.scheduled.home.entity.LiveInfoListWrapper
import com.obravex.scheduled.home.usecase.NoCacheDataException
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import io.reactivex.functions.Predicate

class LiveHomePresenterResultFilter private constructor() : Predicate<CacheParallelUseCase.Result<LiveInfoListWrapper>> {

    override fun test(result: CacheParallelUseCase.Result<LiveInfoListWrapper>): Boolean {
        return isValidResult(result)
    }

    companion object {
        val instance = LiveHomePresenterResultFilter()
    }

    private fun isValidResult(result: CacheParallelUseCase.Result<LiveInfoListWrapper>): Boolean {
        // Throwing here sends the error to the presenter's observer through onError.
        if (result.isFailed && result.source == CacheParallelUseCase.CacheMode.MODE_SERVER_ONLY) {
            throw result.error
        }

        // A missing cache returns false here, and any other failure is also rejected by the final
        // line.
        if (result.isFailed && result.error is NoCacheDataException) {
            return false
        }

        return !result.isFailed
    }

}
