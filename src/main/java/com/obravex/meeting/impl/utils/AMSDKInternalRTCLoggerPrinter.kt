/*
 * Routes the RTC media library's logging into the SDK. Each log level passes straight to
 * AMSDKLogger, and events go to AMSDKMonitor.logEvent.
 */
package com.obravex.meeting.impl.utils

import com.obravex.mediasdk.log.AMRTCLoggerPrinter
import com.obravex.meeting.impl.loggor.AMSDKLogger

internal class AMSDKInternalRTCLoggerPrinter : AMRTCLoggerPrinter,
    AMSDKProguardKeep {
  override fun printInfo(tag: String, msg: String) {
    AMSDKLogger.info(tag, msg)
  }

  override fun printDebug(tag: String, msg: String) {
    AMSDKLogger.debug(tag, msg)
  }

  override fun printWarn(tag: String, msg: String) {
    AMSDKLogger.warn(tag, msg)
  }

  override fun printError(tag: String, msg: String, throwable: Throwable?) {
    AMSDKLogger.error(tag, msg, throwable)
  }

  override fun printEvent(module: String, event: String, params: MutableMap<String, String>?) {
    AMSDKMonitor.logEvent(module, event, params, false)
  }

  override fun printRecord(module: String?, event: String?, params: MutableMap<String, String>?) {
    // Only the event name is forwarded. The module and params are dropped, and a null event
    // records nothing.
    if (event != null) {
      AMSDKMonitor.recordProgress(event)
    }

  }
}
