/*
 * Serializable list of cached video items together with a long dirtyTime.
 */
package com.obravex.apiservice.timeline.data;

import java.io.Serializable;
import java.util.List;

public class VideoCacheInfo implements Serializable {
    public List<VideoItemCacheInfo> videoItemCacheInfos;
    public long dirtyTime;
}
