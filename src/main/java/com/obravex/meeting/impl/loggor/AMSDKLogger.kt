/*
 * Routes SDK log lines and events to one process-wide printer held in a singleton. Each method
 * forwards to the printer once setPrinter has stored one. Without a printer it falls back to
 * android.util.Log only if DEBUG is true, so calls made before setPrinter produce no output.
 */
package com.obravex.meeting.impl.loggor

import android.util.Log

import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.log.AMRTCLogger
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.impl.utils.AMSDKInternalRTCLoggerPrinter

internal object AMSDKLogger {
    private var printer: AMSDKLoggerPrinter? = null
    /**
     * Fixed at false, so every fallback branch below is skipped and Log is never reached.
     */
    private val DEBUG = false      //是否可以使用Android日志

    @JvmStatic
    fun setPrinter(printer: AMSDKLoggerPrinter) {
        this.printer = printer
        // Each call also re-initializes the media SDK's AMRTCLogger with a new
        // AMSDKInternalRTCLoggerPrinter. A failure there is printed and swallowed, and the stored
        // printer is kept.
        try {
            AMRTCLogger.init(AMSDKInternalRTCLoggerPrinter())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        printer?.printInfo(tag, msg)
            ?: run {
                if (DEBUG) {
                    Log.i(tag, msg)
                }
            }
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        printer?.printDebug(tag, msg)
            ?: run {
                if (DEBUG) {
                    Log.d(tag, msg)
                }
            }
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        printer?.printWarn(tag, msg)
            ?: run {
                if (DEBUG) {
                    Log.w(tag, msg)
                }
            }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        printer?.printError(tag, msg, null)
            ?: run {
                if (DEBUG) {
                    Log.e(tag, msg)
                }
            }
    }

    @JvmStatic
    fun error(tag: String, msg: String, throwable: Throwable?) {
        printer?.printError(tag, msg, throwable)
            ?: run {
                if (DEBUG) {
                    Log.e(tag, msg, throwable)
                }
            }
    }

    @JvmStatic
    fun logEvent(module: String, event: String, map: Map<String, String>?) {
        printer?.event(module, event, map)
            ?: run {
                if (DEBUG) {
                    Log.d(module, "$event params:${JSON.toJSONString(map)}")
                }
            }
    }
}
