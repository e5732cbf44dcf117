package com.alibaba.cloudmeeting.appbase.feature

/**
 * The manager runs at most one feature at a time; tag identifies it for stopFeature and
 * isFeatureRunning.
 */
interface ActionFeature {

    /**
     * 开启Feature的TAG
     *
     * @return Feature
     */
    val tag: String


    /**
     * Feature启动方法
     *
     * @param params Feature启动参数
     * @return 是否启动
     */
    fun start(params: Map<String, String>?): Boolean


    /**
     * Feature停止方法
     *
     * @param params 停止参数
     * @return 是否停止
     */
    fun stop(params: Map<String, String>?): Boolean


}
