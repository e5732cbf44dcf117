/*
 * Serializable record of a video's id, title, cover URL, status and duration, all stored as
 * strings.
 */
package com.obravex.apiservice.timeline.data;

import java.io.Serializable;

public class VideoBaseInfo implements Serializable {
    public String videoId;
    public String duration;
    public String status;
    public String title;
    public String coverURL;
}
