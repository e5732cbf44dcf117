// Stand-in for the Alibaba HA adapter SDK (com.alibaba.ha): the plugins AliHaAdapter can start.
package com.alibaba.ha.adapter;

public enum Plugin {
    crashreporter, ut, onlineMonitor
}
