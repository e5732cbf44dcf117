/*
 * Serves per-room gift lists from a two-entry in-memory LRU cache, then from a persistent storage
 * cache, and otherwise from the network. Network fetches go through GiftListUseCase, which records
 * the sync time, replaces the stored entry and passes the list on. The caller's map or observer
 * then fills the memory cache. checkAndSyncGift reads the recorded time to throttle refreshes, and
 * sendGift posts a gift while ignoring every result and error.
 */
package com.alibaba.cloudmeeting.live.gift

import android.util.LruCache
import com.alibaba.cloudmeeting.live.common.data.GiftData
import com.obravex.baseutil.Platform
import com.obravex.network.Network
import com.obravex.storage.StorageManager
import com.obravex.uiskeleton.executor.BackgroudThread
import com.obravex.uiskeleton.executor.UIThread
import com.obravex.uiskeleton.interactor.ObservableUseCase
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

object LiveGiftManager {

    private const val CACHE_SQL_GIFT_LIST = "CACHE_SQL_GIFT_LIST"

    /**
     * Holds at most two rooms' lists, so fetching a third room evicts the least recently used one.
     */
    private val lruCache = LruCache<String, List<GiftData>>(2)

    private val cacheSql =
        StorageManager.getInstance(Platform.getContext()).getCache<Any>(
            CACHE_SQL_GIFT_LIST
        )

    private val giftRepository by lazy {
        Network.getRetrofit("Meeting").create(GiftRepository::class.java)
    }

    /**
     * Shared by all rooms and set inside GiftListUseCase.interact, so a fetch for one room also
     * delays throttled syncs for every other room.
     */
    private var lastSyncGiftTime: Long = 0


    /**
     * fetch gifts from service or cache , and cache it to memory.
     */
    @JvmStatic
    fun fetchGift(liveUuid: String?): Observable<List<GiftData>> {
        if (liveUuid == null) {
            return Observable.error(IllegalArgumentException())
        }
        var giftList: List<GiftData>? = lruCache[liveUuid]
        if (giftList == null) {
            val cache =
                StorageManager.getInstance(Platform.getContext()).getCache<Any>(CACHE_SQL_GIFT_LIST)
            giftList = cache?.get(liveUuid) as? List<GiftData>
        }
        // An empty or missing list counts as a miss, so a room with no gifts goes to the network
        // on every call.
        return if (giftList?.isEmpty() == false) {
            Observable.just(giftList)
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            GiftListUseCase()
                .execute(liveUuid)
                .map {
                    // Only the network path fills the memory cache, so a storage-cache hit above
                    // leaves it unchanged and later lookups read storage again.
                    lruCache.put(liveUuid, it)
                    it
                }
        }
    }

    @JvmStatic
    fun getGiftData(liveUuid: String, giftId: String): GiftData? {
        var giftList: List<GiftData>? = lruCache[liveUuid]
        if (giftList == null) {
            val cache =
                StorageManager.getInstance(Platform.getContext()).getCache<Any>(CACHE_SQL_GIFT_LIST)
            giftList = cache?.get(liveUuid) as? List<GiftData>
        }
        // A linear search by giftId that returns null when neither cache holds the room, without
        // starting a fetch.
        giftList?.forEach {
            if (it.giftId == giftId) {
                return it
            }
        }
        return null
    }


    private class GiftListUseCase :
        ObservableUseCase<List<GiftData>, String>(BackgroudThread(), UIThread()) {
        override fun interact(liveUuid: String): Observable<List<GiftData>> {
            lastSyncGiftTime = System.currentTimeMillis()
            return giftRepository
                .fetchGift("Meeting",liveUuid)
                .map {
                    // The old stored entry is removed before the new list is written under the
                    // same room key.
                    cacheSql.remove(liveUuid)
                    cacheSql.put(liveUuid, it.result)
                    it.result
                }
        }
    }

    /**
     * send gift
     * @param liveUuid room uuid
     * @param giftId gift id  @see [GiftRepository.fetchGift]
     */
    @JvmStatic
    fun sendGift(liveUuid: String?, giftId: String?) {
        if (liveUuid != null && giftId != null) {
            giftRepository.sendGift("Meeting",
                liveUuid,
                giftId
            ).subscribe(object :
                Observer<String> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: String) {
                }

                override fun onError(e: Throwable) {
                }

            })
        }
    }

    /**
     * Syncs only if the last sync was more than 10s ago.
     */
    @JvmStatic
    fun checkAndSyncGift(liveUuid: String) {
        // For example, with the last sync at 1000 ms and now at 11500 ms, 10500 > 10000, so a sync
        // runs; a gap of exactly 10000 does not.
        if (System.currentTimeMillis() - lastSyncGiftTime > 10_000) {
            syncGift(liveUuid)
        }
    }

    /**
     * update gift Info
     */
    @JvmStatic
    fun syncGift(liveUuid: String) {
        GiftListUseCase()
            .execute(liveUuid)
            .subscribe(object : Observer<List<GiftData>> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: List<GiftData>) {
                    // Errors are ignored, so a failed sync leaves both caches unchanged.
                    lruCache.put(liveUuid, t)
                }

                override fun onError(e: Throwable) {
                }
            })
    }

}
