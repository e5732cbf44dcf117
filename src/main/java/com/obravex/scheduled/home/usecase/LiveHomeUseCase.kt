/*
 * Loads the live list for one account either from the server or from a named SQL LRU cache.
 * fetchFromServer writes each server result into the cache under the account before passing it on.
 * loadFromCache reads that same key back and fails with NoCacheDataException when nothing usable
 * is stored. The two methods serve as the server and cache sources of the base use case.
 */
package com.obravex.scheduled.home.usecase

import com.obravex.baseutil.Platform
import com.obravex.scheduled.ScheduledRepository
import com.obravex.scheduled.home.entity.LiveInfoListWrapper
import com.obravex.scheduled.utils.createService
import com.obravex.scheduled.utils.getBizName
import com.obravex.storage.StorageManager
import com.obravex.storage.sqlcache.SqlLruCache
import com.obravex.uiskeleton.interactor.CacheParallelUseCase

import io.reactivex.Observable

class LiveHomeUseCase: CacheParallelUseCase<LiveInfoListWrapper, LiveHomeQueryParam>() {

    // 缓存
    private val cache: SqlLruCache<Any> = StorageManager.getInstance(Platform.getContext()).getCache("live_home_list_cache")

    override fun getDataFromCache(data: LiveHomeQueryParam): Observable<LiveInfoListWrapper>? {
        return loadFromCache(data)
    }

    override fun getDataFromServer(data: LiveHomeQueryParam): Observable<LiveInfoListWrapper>? {
        return fetchFromServer(data)
    }

    protected fun fetchFromServer(param: LiveHomeQueryParam)
            : Observable<LiveInfoListWrapper> {
        return createService(ScheduledRepository::class.java)
                .getHomeLiveList(getBizName(), param.account)
                .map {
                    // Each server result is written to the cache before subscribers receive it, so
                    // a later cache read for the same account returns it.
                    saveToCache(param, it)
                }
    }


    /**
     * 写缓存
     */
    private fun saveToCache(data: LiveHomeQueryParam, result: LiveInfoListWrapper): LiveInfoListWrapper {
        val key = data.account
        // The old entry is removed before the put, so the account key holds only the latest
        // result.
        cache.remove(key)
        cache.put(key, result)
        return result
    }

    protected fun loadFromCache(params: LiveHomeQueryParam): Observable<LiveInfoListWrapper> {
        // fromCallable defers the cache read until subscription, and any exception thrown inside
        // reaches the subscriber as an error.
        return Observable.fromCallable {
            val result = cache[params.account] as? LiveInfoListWrapper
            // A missing entry, an entry of another type, or one whose result is null or empty all
            // count as no cache.
            if (result == null) throw NoCacheDataException()
            val data = result.result
            if (data == null || data.isEmpty()) {
                throw NoCacheDataException()
            }
            result
        }
    }

    companion object {


    }
}
