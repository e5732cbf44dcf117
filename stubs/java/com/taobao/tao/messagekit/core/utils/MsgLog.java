// Stand-in for MessageKit (com.taobao.tao.messagekit): the SDK's log, written to Android's log.
package com.taobao.tao.messagekit.core.utils;

import android.util.Log;

public final class MsgLog {
    private MsgLog() {
    }

    public static void i(String tag, Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(part).append(' ');
        }
        Log.i(tag, line.toString().trim());
    }
}
