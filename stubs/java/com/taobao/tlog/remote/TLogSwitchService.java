// Stand-in for TLog remote switch (com.taobao.tlog.remote): there is no remote switch channel, so init
// only remembers the context it was started with.
package com.taobao.tlog.remote;

import android.content.Context;

public class TLogSwitchService {
    static volatile Context context;

    public static void init(Context context) {
        TLogSwitchService.context = context;
    }
}
