/*
 * Serializable holder of one video's base info, a request id and its list of playable variants.
 */
package com.obravex.apiservice.timeline.data;

import java.io.Serializable;
import java.util.List;

public class PlayListInfo implements Serializable{
    public VideoBaseInfo videoBase;
    public String requestId;
    public List<VideoItemInfo> playInfoList;
}
