// Stand-in for TLog (com.taobao.tao.log): log lines at or above the level set through TLogInitializer
// go to the in-memory list LOGS instead of a log file, each as {level, module, tag, message}.
package com.taobao.tao.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TLog {
    public static final List<String[]> LOGS = Collections.synchronizedList(new ArrayList<String[]>());

    public static void logd(String module, String tag, String msg) {
        log(1, "D", module, tag, msg);
    }

    public static void logi(String module, String tag, String msg) {
        log(2, "I", module, tag, msg);
    }

    public static void logw(String module, String tag, String msg) {
        log(3, "W", module, tag, msg);
    }

    public static void loge(String module, String tag, String msg) {
        log(4, "E", module, tag, msg);
    }

    private static void log(int level, String name, String module, String tag, String msg) {
        if (level >= TLogInitializer.getInstance().level) {
            LOGS.add(new String[]{name, module, tag, msg});
        }
    }
}
