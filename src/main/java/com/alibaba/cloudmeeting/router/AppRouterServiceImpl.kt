/*
 * Implements IRouterService by handing each pending intent to the OutRouterHelper singleton.
 */
package com.alibaba.cloudmeeting.router

import android.content.Intent
import com.obravex.api.IRouterService

class AppRouterServiceImpl : IRouterService {

    override fun addPendingIntent(intent: Intent) {
        OutRouterHelper.getInstance().setPendingIntent(intent)
    }
}
