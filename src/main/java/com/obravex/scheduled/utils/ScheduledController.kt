package com.obravex.scheduled.utils

import android.text.TextUtils
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.baseutil.Platform
import com.obravex.network.Network
import com.obravex.thanosapiservice.user.IUserService
import java.security.SecureRandom
import java.util.Locale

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

/**
 * The app's language setting, used to format the list's times.
 */
fun getLocale(): Locale? = Platform.getLocale()

/**
 * The password a new live starts with: six random digits.
 */
fun getDefaultPassword(): String {
    val random = SecureRandom()
    return (1..6).joinToString("") { random.nextInt(10).toString() }
}

/**
 * True when the text holds an emoji: a character outside the basic plane, or one of the symbol
 * and dingbat blocks emoji are drawn from.
 */
fun containsEmoji(text: String): Boolean {
    var i = 0
    while (i < text.length) {
        val codePoint = text.codePointAt(i)
        if (codePoint > 0xFFFF || codePoint in 0x2600..0x27BF || codePoint in 0x2B00..0x2BFF
                || codePoint == 0x200D || codePoint in 0xFE00..0xFE0F) {
            return true
        }
        i += Character.charCount(codePoint)
    }
    return false
}
