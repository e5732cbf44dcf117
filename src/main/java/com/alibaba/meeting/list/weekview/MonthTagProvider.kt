/*
 * Contract for loading MonthTag results for a list of start and stop date ranges, with or without
 * cache.
 */
package com.alibaba.meeting.list.weekview

import com.alibaba.meeting.widget.SimpleDate
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import io.reactivex.Observable

/**
 * MonthTags 查询提供者
 */
interface MonthTagProvider {

    class QueryPair(val start: SimpleDate, val stop: SimpleDate)

    fun loadTags(enableCache: Boolean, pairs: List<QueryPair>): Observable<CacheParallelUseCase.Result<MonthTag>>
}
