/*
 * Serializable home-list entry for one live course, holding public fields with no logic.
 */
package com.obravex.scheduled.home.entity;

import java.io.Serializable;

public class LiveHomeItemInfo implements Serializable {
    public String liveUUID;

    public String liveName;

    public int liveStatus;

    public long bookTime;

    public String coverImg;

    public boolean creatorFlag;

    public String nickName;
}
