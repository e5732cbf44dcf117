/*
 * Supplies message configuration and storage helper, set up from a live-detail entity through
 * initData and cleared again by resetData.
 */
package com.obravex.message.provider

import com.obravex.message.constants.MessageConfig
import com.obravex.message.entity.LiveDetailBaseEntity
import com.obravex.message.helper.MessageStorageHelper

interface MessageDataProvider {

    fun initData(entity: LiveDetailBaseEntity?)

    fun getConfig(): MessageConfig?

    fun getStorageHelper(): MessageStorageHelper?

    /**
     * 重置数据
     */
    fun resetData()
}
