/*
 * Holds at most one running ActionFeature, changed either by direct calls or by
 * FeatureActionEvents received after construction. Starting claims the slot under a lock and then
 * runs start on the main thread. Stopping calls stop on the caller's thread and frees the slot
 * only if stop returns true.
 */
package com.alibaba.cloudmeeting.appbase.feature

import android.text.TextUtils

import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.EventReceiver
import com.obravex.baseutil.utils.SchedulerUtils

internal class FeatureManagerImpl {
    private val syncObj = Any()
    private var actionFeature: ActionFeature? = null

    private val featureActionEventReceiver = object : EventReceiver<FeatureActionEvent> {
        override fun onEvent(event: FeatureActionEvent) {
            if (event.startParam != null) {
                startFeature(event.startParam.feature, event.startParam.params)
            } else if (event.stopParam != null) {
                stopFeature(event.stopParam.featureTag, event.stopParam.params)
            }
        }
    }

    init {
        BundlePlatform.getBundleContext().registerEventReceiver(FeatureActionEvent::class.java, featureActionEventReceiver)
    }

    fun startFeature(feature: ActionFeature, params: Map<String, String>?): Boolean {
        var actionRet = false
        synchronized(syncObj) {
            if (actionFeature == null) {
                actionFeature = feature
                actionRet = true
                // The identity check skips start if the feature was stopped or replaced before the
                // posted block ran.
                SchedulerUtils.runOnMainThread { if (actionFeature === feature) feature.start(params) }
            }
        }
        return actionRet
    }

    fun forceStartFeature(feature: ActionFeature, params: Map<String, String>?): Boolean {
        // Stops the current feature by its tag; if its stop returns false, the slot stays taken
        // and the following startFeature returns false.
        val current = actionFeature
        if (current != null) {
            stopFeature(current.tag, null)
        }
        return startFeature(feature, params)
    }


    fun stopFeature(featureTag: String, params: Map<String, String>?): Boolean {
        synchronized(syncObj) {
            // A tag that differs from the running feature's, or no running feature at all, returns
            // false without calling stop.
            if (actionFeature != null && TextUtils.equals(featureTag, actionFeature?.tag)) {
                if (actionFeature?.stop(params) == true) {
                    actionFeature = null
                } else {
                    return false
                }
                return true
            }
        }
        return false
    }

    val runningFeature: ActionFeature?
        get() = actionFeature

    fun isFeatureRunning(featureTag: String): Boolean {
        return TextUtils.equals(actionFeature?.tag, featureTag)
    }

}
