/*
 * Keeps a process-wide table of time zones, keyed by zone id and read from a string-array
 * resource, together with a stored list of recently chosen ids. preloadTimeZone fills both and
 * records the language flag it loaded under. loadTimeZone reuses that state while the flag is
 * unchanged and otherwise reloads first. loadTimeZoneModel flattens the state into header rows and
 * zone rows for display. onTimeZoneSelected puts an id at the front of the recent list and saves
 * it under the key that preloadTimeZone reads.
 */
package com.alibaba.meeting.schedule

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.meeting.R
import com.obravex.baseutil.Platform
import com.obravex.storage.StorageManager
import io.reactivex.Observable
import java.util.Collections
import java.util.TimeZone
import java.util.TreeMap

object TimeZoneHelper {
    private const val EXTRA_RECENT_TIME_ZONE = "recentTimeZoneIds"
    private const val MAX_RECENT_SIZE = 10 //最大纪录条目数目

    /**
     * 收集的最近选择的时区
     */
    private val recentItems = ArrayList<String>()

    /**
     * 全量列表
     */
    private val timeZoneHashMaps = TreeMap<String, TimeZoneDetail>()

    /**
     * 上次加载的语言标记
     */
    private var lastTimeZoneFlag = ""

    private val timeZoneComparator: TimeZoneComparator by lazy { TimeZoneComparator() }

    /**
     * The name from the loaded resource table wins. If the id was not loaded or its entry has no
     * name, the platform TimeZone name is used, which for an unknown id is the GMT zone's name.
     */
    @JvmStatic
    fun getDisplayName(timeZoneId: String?): String {
        val timeZoneDetail = timeZoneHashMaps[timeZoneId]
        if (timeZoneDetail != null) {
            val displayName = timeZoneDetail.displayName
            if (displayName != null) {
                return displayName
            }
        }
        val timeZone = TimeZone.getTimeZone(timeZoneId)
        return timeZone.displayName
    }

    @JvmStatic
    fun preloadTimeZone() {
        val context = Platform.getContext()
        val languageFlag = context.getString(R.string.meeting_language_flag)
        // Because of the isEmpty check, a call made while the table is empty always loads, even
        // when the flags compare equal.
        if (TextUtils.equals(languageFlag, lastTimeZoneFlag) && !timeZoneHashMaps.isEmpty()) {
            return
        }
        lastTimeZoneFlag = languageFlag

            val timeZoneList = context.resources.getStringArray(R.array.meeting_timezone_list_items)
            val storage = StorageManager.getInstance(context).getPrimaryStorage()
            // Reads the JSON array that onTimeZoneSelected saves; the let below skips a null
            // result.
            val timeZoneCollectIds = JSON.parseObject(storage.getString(EXTRA_RECENT_TIME_ZONE, null),
                    recentItems.javaClass)
            recentItems.clear()
            timeZoneCollectIds?.let {
                if (timeZoneCollectIds.isNotEmpty()) {
                    recentItems.addAll(timeZoneCollectIds)
                }
            }

            // Indices start at 1, follow resource order and advance only for entries that parse,
            // so items "A : a", "bad", "B : b" get indices 1 and 2.
            var index = 1
            // 完整列表
            for (itemStr in timeZoneList) {
                // An item must hold exactly one " : " separator, id first and display name second;
                // any other split size skips it.
                val itemStrList = itemStr.split(" : ")
                if (itemStrList.size == 2) {
                    timeZoneHashMaps[itemStrList[0]] = TimeZoneDetail(index, itemStrList[0], itemStrList[1], false)
                    index++
                }
            }

    }

    @SuppressLint("CheckResult")
    fun loadTimeZone(): Observable<List<TimeZoneDetail>> {
        val context = Platform.getContext()
        val languageFlag = context.getString(R.string.meeting_language_flag)
        if (!TextUtils.equals(languageFlag, lastTimeZoneFlag)) {
            // preloadTimeZone takes the new flag as it reloads. fromCallable defers the reload until
            // subscription and runs it on the subscribing thread.
            return Observable.fromCallable {
                preloadTimeZone()
                loadTimeZoneModel(context)
            }
        } else {
            return Observable.just(loadTimeZoneModel(context))
        }
    }

    /**
     * Builds the recent header and the recent zones in most-recent-first order, then the total
     * header and every loaded zone sorted by the comparator. With 2 recent ids and 3 loaded zones
     * this returns 7 rows. Recent ids missing from the table are skipped, and recent zones appear
     * again in the full list.
     */
    private fun loadTimeZoneModel(context: Context): List<TimeZoneDetail> {
        val result = ArrayList<TimeZoneDetail>()
        //最近选择
        if (recentItems.isNotEmpty()) {
            val title = context.getString(R.string.meeting_timezone_recent)
            // Header rows carry index -1, id "-1" and the title flag, which the adapter reads to
            // choose the title layout.
            val titleItem = TimeZoneDetail(-1, "-1", title, true)
            result.add(titleItem)
            for (itemId in recentItems) {
                val tzItem = timeZoneHashMaps[itemId]
                if (tzItem != null) {
                    result.add(tzItem)
                }
            }
        }
        //全量
        val title = context.getString(R.string.meeting_timezone_total)
        val titleItem = TimeZoneDetail(-1, "-1", title, true)
        result.add(titleItem)
        val timeZoneModelList = ArrayList<TimeZoneDetail>()
        for (entry in timeZoneHashMaps.entries) {
            timeZoneModelList.add(entry.value)
        }
        Collections.sort(timeZoneModelList, timeZoneComparator)
        result.addAll(timeZoneModelList)
        return result
    }

    fun onTimeZoneSelected(timeZoneId: String) {
        if (recentItems.contains(timeZoneId)) {
            return
        }
        recentItems.add(0, timeZoneId)
        // With 10 ids stored, the insert makes 11 and removeAt(10) drops the oldest.
        if (recentItems.size > MAX_RECENT_SIZE) {
            recentItems.removeAt(recentItems.size - 1)
        }
        val storage = StorageManager.getInstance(Platform.getContext()).getPrimaryStorage()
        storage.putString(EXTRA_RECENT_TIME_ZONE, JSON.toJSONString(recentItems))
    }

    /**
     * Sorts nulls first and everything else by totalSortIndex ascending; o1 == o2 uses equals, so
     * equal details return 0 before any index is compared.
     */
    private class TimeZoneComparator : Comparator<TimeZoneDetail> {
        override fun compare(o1: TimeZoneDetail?, o2: TimeZoneDetail?): Int {
            if (o1 == o2) {
                return 0
            }
            if (o1 == null) {
                return -1
            }
            return if (o2 == null) 1 else o1.totalSortIndex.compareTo(o2.totalSortIndex)
        }
    }
}
