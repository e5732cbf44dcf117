package com.obravex.patternlock;

import android.app.Activity;

/**
 * 图形锁操作回调接口
 */
public interface LockCallback {
    /**
     * 当用户取消操作时回调
     */
    void onCancel();

    /**
     * 当解锁失败时回调,仅用于图形锁验证
     *
     * @param failedCount 当前的已失败次数
     */
    void onFailed(int failedCount);

    /**
     * 当验证或操作成功时回调
     *
     * @param requestCode 要执行的操作
     * @param activity    执行操作的页面
     */
    void onSuccess(@PatternAuthType int requestCode, Activity activity);
}
