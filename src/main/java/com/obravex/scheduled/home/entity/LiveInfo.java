/*
 * Serializable wrapper holding one LiveItemInfo in the field liveInfo.
 */
package com.obravex.scheduled.home.entity;

import java.io.Serializable;

public class LiveInfo implements Serializable {
    public LiveItemInfo liveInfo;
}
