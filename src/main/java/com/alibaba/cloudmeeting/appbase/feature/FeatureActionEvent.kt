/*
 * Carries a request to start or stop an ActionFeature as an Event, which FeatureManagerImpl's
 * receiver turns into the matching start or stop call.
 */
package com.alibaba.cloudmeeting.appbase.feature

import com.alibaba.footstone.framework.Event

/**
 * 启动/停止ActionFeature事件
 */
class FeatureActionEvent private constructor(internal val startParam: StartParam?, internal val stopParam: StopParam?) : Event {
    data class StartParam(val feature: ActionFeature, val params: Map<String, String>?)

    data class StopParam(val featureTag: String, val params: Map<String, String>?)

    /**
     * The constructor is private, so these factories are the only way to build an event, and each
     * sets exactly one of the two params.
     */
    companion object {
        @JvmStatic
        fun startFeature(feature: ActionFeature, params: Map<String, String>?): FeatureActionEvent {
            return FeatureActionEvent(StartParam(feature, params), null)
        }

        @JvmStatic
        fun stopFeature(featureTag: String, params: Map<String, String>?): FeatureActionEvent {
            return FeatureActionEvent(null, StopParam(featureTag, params))
        }
    }

    override fun getThreadMode(): Int {
        return 2
    }
}
