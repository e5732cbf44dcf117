/*
 * Supplies per-month day tags for calendar ranges, either read back from an SQL-backed LRU cache
 * or fetched from the server and written to that cache. On the server path, each query pair
 * becomes a millisecond range, and each returned day tag gets a SimpleDate derived from its
 * timestamp. Consecutive tags from the same month are grouped into one MonthTag, stored under its
 * yyyymm key and then emitted. When there are several pairs, they are queried together and merged
 * into one stream. The cache path reads the same keys back and produces one MonthTag per cached
 * month.
 */
package com.alibaba.meeting.list.weekview

import com.alibaba.meeting.createMeetingNetwork
import com.alibaba.meeting.list.core.CalendarRepository
import com.alibaba.meeting.getNetworkConfig
import com.alibaba.meeting.widget.SimpleDate
import com.obravex.baseutil.Platform
import com.obravex.storage.StorageManager
import com.obravex.storage.sqlcache.SqlLruCache
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Calendar

class MonthTagProviderParallelUseCase : CacheParallelUseCase<MonthTag, List<MonthTagProvider.QueryPair>>() {

    /**
     * Both paths share this cache: the server path writes and the cache path reads. Entries are
     * keyed by the string form of the yyyymm key and hold that month's List<DayTag>.
     */
    val sqlCache: SqlLruCache<Any> = StorageManager.getInstance(Platform.getContext()).getCache<Any>(KEY_CALENDAR_MONTH_TAG_GROUP)

    override fun getDataFromServer(pairs: List<MonthTagProvider.QueryPair>): Observable<MonthTag> {
        return loadFromServer(pairs)
    }

    override fun getDataFromCache(pairs: List<MonthTagProvider.QueryPair>): Observable<MonthTag> {
        // Emits cached months pair by pair, and a pair with nothing cached adds nothing to the
        // stream.
        return Observable.create<MonthTag> { emitter ->
            for (pair in pairs) {
                val monthTags = loadFromCache(pair.start, pair.stop)
                if (monthTags != null) {
                    for (tag in monthTags) {
                        emitter.onNext(tag)
                    }
                }
            }
        }
    }

    /**
     * 从服务器获取数据（若多个查询则合并各查询结果）
     */
    private fun loadFromServer(data: List<MonthTagProvider.QueryPair>): Observable<MonthTag> {
        // A single pair is returned directly. With several pairs, merge subscribes to all queries
        // at once, so MonthTags from different pairs can interleave.
        if (data.size == 1) {
            val pair = data[0]
            return getQueryObservable(pair.start, pair.stop)
        } else {
            val ops = ArrayList<Observable<MonthTag>>()
            for (pair in data) {
                ops.add(getQueryObservable(pair.start, pair.stop))
            }
            return Observable.merge(ops)
        }
    }


    /**
     * 从服务器获取数据，并进行解析、缓存
     */
    private fun getQueryObservable(
        start: SimpleDate,
        end: SimpleDate
    ): Observable<MonthTag> {
        // One Calendar serves both ends of the range and, captured by the map below, the per-tag
        // date conversion. stopTime keeps the 00:00 hour and minute that were set for the start.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, start.year)
        calendar.set(Calendar.MONTH, start.month)
        calendar.set(Calendar.DAY_OF_MONTH, start.dayOfMonth)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        val startTime = calendar.timeInMillis

        calendar.set(Calendar.YEAR, end.year)
        calendar.set(Calendar.MONTH, end.month)
        calendar.set(Calendar.DAY_OF_MONTH, end.dayOfMonth)
        val stopTime = calendar.timeInMillis

        return createMeetingNetwork(CalendarRepository::class.java)
            .getCalendarTags(getNetworkConfig(), startTime, stopTime)
            .map { wrapper -> wrapper.scheduleTagList?.also {
                for (tag in it) {
                    calendar.timeInMillis = tag.date
                    tag.convertDate = SimpleDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                }
            } ?: ArrayList() }
            .flatMap { dayTags ->
                Observable.create<MonthTag> { emitter ->
                    mapAndCacheMonthTags(dayTags, emitter)
                    emitter.onComplete()
                }
            }
    }

    /**
     * 将返回的DayTag数据按月解析存储为MonthTag并缓存
     */
    private fun mapAndCacheMonthTags(dayTags: List<DayTag>, emitter: ObservableEmitter<MonthTag>) {
        // Groups consecutive tags by month. For example, tags on May 3, May 20 and June 2 yield a
        // May MonthTag when June 2 is reached, and a June MonthTag after the loop. A month's tags
        // must be contiguous, because a second run for the same month would overwrite its cache
        // entry.
        var lastDate: SimpleDate? = null
        var curTags: MutableList<DayTag> = ArrayList()
        val calendar = Calendar.getInstance()

        for (tag in dayTags) {
            if (lastDate == null) {
                lastDate = tag.convertDate
            }
            val curDate = tag.convertDate
            if (!isSameMonth(lastDate!!, curDate) && curTags.isNotEmpty()) {
                // cache month tags
                MonthTags.applySimpleDate(calendar, lastDate)
                val monthTag = getAndCacheMonthTag(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), curTags)
                curTags.clear()
                lastDate = tag.convertDate
                emitter.onNext(monthTag)
            }
            curTags.add(tag)
        }
        // last one
        if (curTags.isNotEmpty() && lastDate != null) {
            MonthTags.applySimpleDate(calendar, lastDate)
            emitter.onNext(getAndCacheMonthTag(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), curTags))
        }
    }

    /**
     * Each call overwrites any earlier cache entry for the same month, and the write happens
     * before the tag is returned for emission.
     */
    private fun getAndCacheMonthTag(lastYear: Int, lastMonth: Int, curTags: List<DayTag>): MonthTag {
        val key = MonthTags.getMonthTagKey(lastYear, lastMonth)
        val monthTag = MonthTag(key, lastMonth, curTags)
        sqlCache.put(key.toString(), curTags)
        return monthTag
    }

    /**
     * 从缓存加载数据
     */
    private fun loadFromCache(startDate: SimpleDate, stopDate: SimpleDate): List<MonthTag>? {
        // 同一月
        if (startDate.isSameMonth(stopDate)) {
            val monthTag = getMonthTagFromCache(startDate.year, startDate.month, null)
            if (monthTag != null) {
                return listOf(monthTag)
            }
        }
        // 不同月
        else {
            // Only the start and stop months are read, not the months between them. If just one is
            // cached, only that one is returned, and null means neither is.
            val calendar = Calendar.getInstance()
            val s = getMonthTagFromCache(startDate.year, startDate.month, calendar)
            val e = getMonthTagFromCache(stopDate.year, stopDate.month, calendar)
            if (s != null && e != null) {
                return listOf(s, e)
            } else {
                val monthTag = s ?: e
                if (monthTag != null) {
                    return listOf(monthTag)
                }
            }
        }

        return null
    }

    /**
     * 从缓存中构建MonthTag
     */
    private fun getMonthTagFromCache(year: Int, month: Int, calendar: Calendar?): MonthTag? {
        val tagsKey = MonthTags.getMonthTagKey(year, month)
        // The safe cast yields null when the entry is missing or is not a List.
        val tags = sqlCache.get(tagsKey.toString()) as? List<DayTag>

        // 清除无效tag缓存
        if (tags == null || tags.isEmpty()) {
            // Null or empty entries are removed from the cache, so an empty month is treated the
            // same as a missing one.
            sqlCache.remove(tagsKey.toString())
            return null
        } else {
            // A fresh Calendar is made only when the caller passes none, so the two lookups of a
            // cross-month range share one instance.
            return MonthTag(tagsKey, month, tags, calendar ?: Calendar.getInstance())
        }
    }

    private fun isSameMonth(date1: SimpleDate, date2: SimpleDate): Boolean {
        return date1.year == date2.year && date1.month == date2.month
    }

    companion object {
        const val KEY_CALENDAR_MONTH_TAG_GROUP = "calendar_monthTag"
    }
}
