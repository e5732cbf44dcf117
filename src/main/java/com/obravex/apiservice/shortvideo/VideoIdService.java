/*
 * Looks up video cache info by video id as RxJava Observables, optionally with an isHigh flag. It
 * also reads that info synchronously from cache, records a local file path for an id, checks cache
 * info with isNotDirty and clears the cache.
 */
package com.obravex.apiservice.shortvideo;

import com.obravex.apiservice.timeline.data.VideoCacheInfo;

import io.reactivex.Observable;

public interface VideoIdService {
    Observable<VideoCacheInfo> getVideoInfoById(String vid);

    Observable<VideoCacheInfo> getVideoInfoById(String vid, boolean isHigh);

    Observable<String> updateVidLocalInfo(String vid, String localPath, int dayScId);

    VideoCacheInfo getVideoInfoByIdFromCache(String vid);

    boolean isNotDirty(VideoCacheInfo cacheInfo);

    String getLocalFilePath(String vid);

    boolean isLocalFile(String localPath);

    void clearCache();
}
