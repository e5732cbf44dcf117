// Stand-in for the Motu crash reporter SDK (com.alibaba.motu): the watch (ANR/main-thread) listener.
package com.alibaba.motu.watch;

import java.util.Map;

public interface IWatchListener {
    void onWatch(Map<String, Object> watchData);

    Map<String, String> onCatch();

    Map<String, String> onListener(Map<String, Object> liveData);
}
