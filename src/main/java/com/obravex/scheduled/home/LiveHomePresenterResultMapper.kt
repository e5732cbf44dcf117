/*
 * Unwraps each passing use-case result into the LiveInfoListWrapper that the presenter shows.
 */
package com.obravex.scheduled.home

import com.obravex.scheduled.home.entity.LiveInfoListWrapper
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import io.reactivex.functions.Function

class LiveHomePresenterResultMapper private constructor(): Function<CacheParallelUseCase.Result<LiveInfoListWrapper>, LiveInfoListWrapper> {

    companion object{
        val instance = LiveHomePresenterResultMapper()
    }

    override fun apply(result: CacheParallelUseCase.Result<LiveInfoListWrapper>): LiveInfoListWrapper {
        return extractList(result)
    }

    private fun extractList(result: CacheParallelUseCase.Result<LiveInfoListWrapper>): LiveInfoListWrapper {
        // A null value becomes an empty default wrapper, because RxJava's map may not emit null.
        return result.value ?: LiveInfoListWrapper()
    }
}
