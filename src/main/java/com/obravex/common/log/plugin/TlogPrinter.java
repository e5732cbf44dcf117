/*
 * Sends Logger output to TLog, choosing the TLog call that matches the level and passing module
 * and tag through unchanged.
 */
package com.obravex.common.log.plugin;

import com.obravex.common.log.LogLevel;
import com.obravex.common.log.Logger;
import com.obravex.common.log.Printer;
import com.taobao.tao.log.TLog;

/**
 * 利用{@link TLog}打印日志，实现Printer接口
 */

public class TlogPrinter implements Printer {
    private static final String TAG = Logger.tagOf(TlogPrinter.class);

    @Override
    public void println(int level, String module, String tag, String message) {
        switch (level) {
            case LogLevel.DEBUG:
                TLog.logd(module, tag, message);
                break;
            case LogLevel.INFO:
                TLog.logi(module, tag, message);
                break;
            case LogLevel.WARN:
                TLog.logw(module, tag, message);
                break;
            case LogLevel.ERROR:
                TLog.loge(module, tag, message);
                break;
            // Any other value, such as ALL or NONE, falls back to debug output.
            default:
                TLog.logd(module, tag, message);
                break;
        }

    }
}
