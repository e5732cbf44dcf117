/*
 * Builds a JSONObject by running the DSL on a new builder.
 */
package com.obravex.meeting.impl.utils

import com.alibaba.fastjson.JSONObject

internal fun buildJson(build: AMSDKJsonObjectBuilder.() -> Unit): JSONObject {
   return AMSDKJsonObjectBuilder().build(build)
}
