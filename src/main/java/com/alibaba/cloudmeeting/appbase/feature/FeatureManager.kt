/*
 * Forwards each call to one lazily created FeatureManagerImpl, so a single running-feature slot is
 * shared app-wide.
 */
package com.alibaba.cloudmeeting.appbase.feature

object FeatureManager {


    /**
     * Created on first use; since its constructor registers the event receiver,
     * FeatureActionEvents are only handled after one of these methods has run.
     */
    private val managerImpl by lazy { FeatureManagerImpl() }

    @JvmStatic
    fun startFeature(feature: ActionFeature, params: Map<String, String>?): Boolean {
        return managerImpl.startFeature(feature, params)
    }


    @JvmStatic
    fun forceStartFeature(feature: ActionFeature, params: Map<String, String>?): Boolean {
        return managerImpl.forceStartFeature(feature, params)
    }

    @JvmStatic
    fun stopFeature(featureTag: String, params: Map<String, String>?): Boolean {
        return managerImpl.stopFeature(featureTag, params)
    }

    @JvmStatic
    fun getRunningFeature(): ActionFeature? {
        return managerImpl.runningFeature
    }

    fun isFeatureRunning(featureTag: String): Boolean {
        return managerImpl.isFeatureRunning(featureTag)
    }

}
