/*
 * A one-method interface through which callers hand an Intent to its implementer.
 */
package com.obravex.api

import android.content.Intent

/**
 * 类描述: 路由反转调用接口
 */

interface IRouterService {

    fun addPendingIntent(intent: Intent)
}
