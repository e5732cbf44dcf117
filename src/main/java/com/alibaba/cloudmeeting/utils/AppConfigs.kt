/*
 * Exposes one fixed flag, isOverSea, which always returns false.
 */
package com.alibaba.cloudmeeting.utils

import kotlin.jvm.JvmStatic

object AppConfigs {
    @JvmStatic
    fun isOverSea(): Boolean {
        return false
    }
}
