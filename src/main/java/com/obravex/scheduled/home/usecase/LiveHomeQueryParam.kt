/*
 * Holds the account used as both request argument and cache key.
 */
package com.obravex.scheduled.home.usecase

class LiveHomeQueryParam(val account:String) {

}
