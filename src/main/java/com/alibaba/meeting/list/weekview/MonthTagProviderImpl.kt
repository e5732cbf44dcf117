/*
 * Loads month tags through a cache-and-server parallel use case, normalises its results and
 * delivers them on the Android main thread.
 */
package com.alibaba.meeting.list.weekview

import com.obravex.network.exception.NoContentException
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class MonthTagProviderImpl : MonthTagProvider {
    /**
     * Created on the first loadTags call and reused by later calls.
     */
    private val parallelUseCase: MonthTagProviderParallelUseCase by lazy {
        MonthTagProviderParallelUseCase()
    }

    private val TAG = "MonthTagProvider"

    override fun loadTags(enableCache: Boolean, pairs: List<MonthTagProvider.QueryPair>): Observable<CacheParallelUseCase.Result<MonthTag>> {
        // With cache enabled, results may arrive from both cache and server; otherwise only the
        // server is queried.
        val mode: Int = if (enableCache) {
            CacheParallelUseCase.CacheMode.MODE_BOTH_CACHE_SERVER
        } else {
            CacheParallelUseCase.CacheMode.MODE_SERVER_ONLY
        }
        val param = CacheParallelUseCase.Param<List<MonthTagProvider.QueryPair>>(mode, pairs)
        return parallelUseCase.execute(param)
                .filter( { result ->
                    // 无内容不视为失败
                    if (result.error is NoContentException) {
                        // An empty server answer becomes a successful result with a null value, so
                        // it passes the filter below.
                        result.error = null
                        result.failed = false
                        result.value = null
                    }
                    // A failure from a server-only source throws, which ends the stream with an
                    // error; failures from any other source are dropped by the return below.
                    if (result.isFailed() && result.source == CacheParallelUseCase.CacheMode.MODE_SERVER_ONLY) {
                        throw Exception(result.error)
                    }
                    return@filter !result.isFailed()
                })
                .observeOn(AndroidSchedulers.mainThread())
    }
}
