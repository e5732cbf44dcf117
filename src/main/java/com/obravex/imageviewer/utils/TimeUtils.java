/*
 * Formats millisecond timestamps with SimpleDateFormat in the default time zone, and reports a
 * file's last-modified day as yyyy-MM-dd.
 */
package com.obravex.imageviewer.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String formatTime(long timestamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date(timestamp));
    }

    private static String formatDate(long timestamp) {
        return formatTime(timestamp, "yyyy-MM-dd");
    }

    public static String getFileDate(String path) {
        File file = new File(path);
        if (file.exists()) {
            return formatDate(file.lastModified());
        }
        // A path that does not exist yields this fixed string rather than null.
        return "1970-01-01";
    }
}
