/*
 * Serializable entry for one cached playable item, with its URL, long size, format and int
 * quality.
 */
package com.obravex.apiservice.timeline.data;

import java.io.Serializable;

public class VideoItemCacheInfo implements Serializable {
    public String playUrl;
    public long size;
    public String format;
    public int quality;
}
