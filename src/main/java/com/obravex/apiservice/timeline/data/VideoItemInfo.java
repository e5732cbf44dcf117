/*
 * Serializable description of one playable variant; apart from the int encrypt field, every field,
 * even size, width, height and duration, is a String that callers must parse themselves.
 */
package com.obravex.apiservice.timeline.data;

import java.io.Serializable;

public class VideoItemInfo implements Serializable {
    public String definition;
    public int encrypt;
    public String playURL;
    public String size;
    public String height;
    public String width;
    public String duration;
    public String format;
}
