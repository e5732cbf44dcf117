/*
 * Sums file lengths and compares them with a fixed 10485760-byte (10 MiB) upload limit; null files
 * count as zero bytes.
 */
package com.obravex.tools.upload.util;

import java.io.File;

public class FileUtil {

    /**
     * 统计大小
     */
    public static long totalSize(File[] files) {
        long total = 0;
        for(File file : files) {
            if (file != null) {
                total = total + file.length();
            }
        }
        return total;
    }

    /**
     * 统计大小
     */
    public static long size(File file) {
        if (file != null) {
            return file.length();
        }
        return 0;
    }

    /**
     * 文件大小是否超过限制，目前只是10M
     */
    public static boolean isOverLimit(File[] files) {
        // The comparison is strict, so exactly 10485760 bytes is still allowed.
        return totalSize(files) > 10485760L;
    }

    /**
     * 文件大小是否超过限制，目前只是10M
     */
    public static boolean isOverLimit(File file) {
        return size(file) > 10485760L;
    }

}
