/*
 * Handles the privacy policy and terms paths by routing to a web URL whose host depends on the
 * overseas flag first, then the pre-environment flag. A matching path starts that navigation and
 * then returns a bare action intent, while other paths return null.
 */
package com.alibaba.cloudmeeting.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.cloudmeeting.utils.AppConfigs
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.RouterBus
import com.obravex.baseutil.Platform

class PrivacyRouterBus : RouterBus {

    companion object {
        /**
         * The overseas flag takes precedence, so if both flags hold, the global host is used. The
         * host is picked once, when the companion object is initialized.
         */
        private val URL_DOMAIN = if (AppConfigs.isOverSea()) "https://meeting-global.example" else if (Platform.isPre()) "https://pre-meeting.example" else "https://meeting.example"
        private val URL_PRIVACY_POLICY_PROTOCOL = "$URL_DOMAIN/privacy"
        private val URL_PRIVACY_POLICY_TERMS = "$URL_DOMAIN/protocol"
    }

    override fun process(
        context: Context,
        uri: Uri,
        path: String,
        params: Map<String, String>,
        flag: Int
    ): Intent? {

        // 隐私
        if (path.equals("privacy/policy", ignoreCase = true)) {
            BundlePlatform.getBundleContext().router(context, URL_PRIVACY_POLICY_PROTOCOL)
            return Intent("com.alibaba.footstone.action_on_activity")
        }

        // 协议
        if (path.equals("privacy/terms", ignoreCase = true)) {
            // The "privacy/terms" path opens the "/protocol" URL, while "privacy/policy" above
            // opens "/privacy".
            BundlePlatform.getBundleContext().router(context, URL_PRIVACY_POLICY_TERMS)
            return Intent("com.alibaba.footstone.action_on_activity")
        }

        return null
    }

    override fun getPriority(): Int {
        return 6
    }
}
