/*
 * Declares the callback, filter and check interfaces for screenshot detection, plus the image
 * columns to query; the class has no methods.
 */
package com.obravex.baseutil.screenshot;

import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ScreenshotObserver {

    public interface OnScreenshotTakenListener {
        void onScreenshotTaken(Uri screenshotUri);
    }

    /**
     * Columns read for each candidate image: its file path and capture time, the same two values
     * ScreenShotFilter.filter takes.
     */
    private static final String[] projection = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    /**
     * 截屏图片筛选器
     */
    public interface ScreenShotFilter {

        /**
         * 用于判断图片是否为截屏图片
         *
         * @param data      图片绝对路径
         * @param dateTaken 图片创建时间
         * @return 是否需要进一步检测是否为截屏图片
         */
        boolean filter(String data, long dateTaken);
    }

    /**
     * Package-private, unlike the two public interfaces.
     */
    interface ScreenShotCheckListener {
        /**
         * 判断后确认是否为截图
         *
         * @param imageUri 图片的uri
         * @param path     图片路径
         * @return 如果是截图返回true
         */
        boolean onSuspectScreenShot(@NonNull Uri imageUri, @Nullable String path);
    }
}
