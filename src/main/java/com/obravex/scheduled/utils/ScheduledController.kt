package com.obravex.scheduled.utils

import android.text.TextUtils
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.network.Network
import com.obravex.thanosapiservice.user.IUserService

/**
 * The Retrofit instance is looked up by biz name, so every service made here shares the "Meeting"
 * one.
 */
fun <T> createService(service: Class<T>) : T = Network.getRetrofit(getBizName()).create(service)

fun getCurrentUserAccount(): String? {
    val userService: IUserService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
    return userService.userAccount
}

fun isCurrentUser(userAccount: String?): Boolean {
    // This also returns true when both accounts are null.
    return TextUtils.equals(getCurrentUserAccount(), userAccount)
}

fun getBizName(): String {
    return "Meeting"
}
