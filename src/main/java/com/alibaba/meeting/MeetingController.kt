/*
 * Provides internal helpers: Retrofit services created from the network configuration that
 * getNetworkConfig names, and the logged-in account read from the platform's global IUserService.
 */
package com.alibaba.meeting

import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.network.Network
import com.obravex.thanosapiservice.user.IUserService

internal fun <T> createMeetingNetwork(service: Class<T>) : T {
    return Network.getRetrofit(getNetworkConfig()).create(service)
}

internal fun getLoginUserAccount(): String? {
    val userService: IUserService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
    return userService.userAccount
}

internal fun getNetworkConfig(): String {
    return "Meeting"
}
