// Stand-in for the Alibaba HA adapter SDK (com.alibaba.ha): adds fields to a Java crash report.
package com.alibaba.ha.adapter.service.crash;

import java.util.Map;

public interface JavaCrashListener {
    Map<String, Object> onCrashCaught(Thread thread, Throwable throwable);
}
