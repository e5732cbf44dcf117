/*
 * Serializable holder for a list of home-list items plus an int total.
 */
package com.obravex.scheduled.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器请求直播课列表的返回列表。封装
 */

public class LiveInfoListWrapper implements Serializable {
    public List<LiveHomeItemInfo> result;

    public int total;


}
