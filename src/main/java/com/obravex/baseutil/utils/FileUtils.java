package com.obravex.baseutil.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. Returns whether it is gone.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
