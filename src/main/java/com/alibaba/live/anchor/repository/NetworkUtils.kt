/*
 * Builds Retrofit service proxies on the network configuration that getLiveNetworkName names.
 */
package com.alibaba.live.anchor.repository

import com.obravex.network.Network

fun <T> createLiveNetworkRepository(repository: Class<T>): T {
    return Network.getRetrofit(getLiveNetworkName()).create(repository)
}

fun getLiveNetworkName(): String {
    return "Meeting"
}
