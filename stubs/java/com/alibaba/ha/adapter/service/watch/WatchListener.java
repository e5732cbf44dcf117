// Stand-in for the Alibaba HA adapter SDK (com.alibaba.ha): the watch listener that the app's
// WatchListenerAdapter forwards Motu watch callbacks to.
package com.alibaba.ha.adapter.service.watch;

import java.util.Map;

public interface WatchListener {
    void onWatch(Map<String, Object> watchData);

    Map<String, String> onCatch();

    Map<String, String> onListener(Map<String, Object> liveData);
}
