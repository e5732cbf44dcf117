/*
 * Bundle activator for the live anchor module. Its initialization only passes the context and
 * parameters on to the base activator.
 */
package com.alibaba.live.anchor

import com.alibaba.footstone.framework.BundleContext
import com.alibaba.footstone.framework.extension.BasicBundleActivator
import org.json.JSONObject

class LiveAnchorActivator : BasicBundleActivator() {
    override fun initWithParam(context: BundleContext?, param: JSONObject?){
        super.initWithParam(context, param)
    }
}
