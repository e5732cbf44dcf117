/*
 * A router step that maps the case-insensitive path "home" to the router intent for "meeting". It
 * passes the params through and adds FLAG_ACTIVITY_CLEAR_TOP, and any other path returns null.
 */
package com.alibaba.cloudmeeting.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.RouterBus

class HomePageAliasRouterBus : RouterBus {

    override fun process(
        context: Context,
        uri: Uri,
        path: String,
        params: Map<String, String>,
        flag: Int
    ): Intent? {

        // 别名
        if(path.equals("home", ignoreCase = true)){
            val intent = BundlePlatform.getBundleContext().getRouterIntent(context, "meeting", params)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        return null
    }

    override fun getPriority(): Int {
        // Uses the same priority value as PrivacyRouterBus.
        return 6
    }
}
