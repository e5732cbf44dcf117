/*
 * Loads calendar items for a time range from the server and stores each result in a persistent
 * cache keyed by the start and end days of the range, together with the time it was stored.
 * getDataFromServer fetches the items and writes the cache. getDataFromCache reads the entry back
 * and signals a miss with NoCacheDataException.
 */
package com.alibaba.meeting.calendar

import com.alibaba.meeting.createMeetingNetwork
import com.alibaba.meeting.getNetworkConfig
import com.alibaba.meeting.list.core.CalendarRepository
import com.obravex.baseutil.Platform
import com.obravex.storage.StorageManager
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Locale

class CalendarListUseCase : CacheParallelUseCase<List<CalendarItem>, ListQueryParam>() {
    /**
     * One store serves every range, and each entry is a CacheData holding the list and the time it
     * was stored.
     */
    private val sqlCache = StorageManager.getInstance(Platform.getContext()).getCache<Any>(KEY_CALENDAR_LIST_CACHE)

    override fun getDataFromServer(param: ListQueryParam): Observable<List<CalendarItem>> {
        // Passes the range followed by the fixed arguments 0 and 50. A null schedule list becomes
        // an empty list, which is cached like any other result.
        return createMeetingNetwork(CalendarRepository::class.java)
                .getCalendarList(getNetworkConfig(), param.startTimeStamp, param.endTimeStamp, 0, 50)
                .map { it.scheduleList ?: emptyList<CalendarItem>() }
                .map { updateCacheData(param.startTimeStamp, param.endTimeStamp, it) }
    }

    /**
     * Replaces any earlier entry for the same day range and returns the list unchanged, so it can
     * sit inside the server chain.
     */
    private fun updateCacheData(startTimeMills: Long, endTimeMills: Long, itemList: List<CalendarItem>): List<CalendarItem> {
        val key = getCacheKey(startTimeMills, endTimeMills)
        sqlCache.remove(key)
        sqlCache.put(key, CacheData(itemList, System.currentTimeMillis()))
        return itemList
    }

    /**
     * Only the calendar day of each timestamp matters, in the default time zone, so two queries
     * whose ends fall on the same two days share one entry.
     */
    private fun getCacheKey(startTTimeMills: Long, endTimeMills: Long): String {
        // The shared formatter is locked because SimpleDateFormat is not thread-safe.
        return synchronized(dateFormat) { dateFormat.format(startTTimeMills) + '-' + dateFormat.format(endTimeMills) }
    }

    override fun getDataFromCache(params: ListQueryParam): Observable<List<CalendarItem>> {
        return Observable.fromCallable {
            val cacheKey = getCacheKey(params.startTimeStamp, params.endTimeStamp)
            // A missing entry, or one that is not a CacheData, counts as a miss.
            val data = sqlCache.get(cacheKey) as? CacheData ?: throw NoCacheDataException()
            // cached entries older than ten minutes count as missing
            if (System.currentTimeMillis() - data.cacheTime > 10 * 60 * 1000) throw NoCacheDataException()

            // A stored null list is also a miss.
            data.dataList ?: throw NoCacheDataException()
        }
    }

    companion object {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
        const val KEY_CALENDAR_LIST_CACHE = "calendar_list_cache"
        private val TAG = CalendarListUseCase::class.java.simpleName
    }
}
