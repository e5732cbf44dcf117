/*
 * Signals that the cache held no usable live list for an account.
 */
package com.obravex.scheduled.home.usecase

class NoCacheDataException : Exception()
