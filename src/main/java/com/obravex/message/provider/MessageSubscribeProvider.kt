/*
 * Contract for starting and stopping a message topic subscription.
 */
package com.obravex.message.provider

/**
 * 消息订阅 provider
 */
interface MessageSubscribeProvider {

    fun subscribeTopic()

    fun unSubscribeTopic()

}
