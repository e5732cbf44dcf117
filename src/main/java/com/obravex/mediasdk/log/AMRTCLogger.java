/*
 * All threads share the static state that decides where each call goes. Each method reads the
 * printer once into a local variable, so a concurrent init between the null check and the call
 * cannot leave it calling a null printer.
 */
package com.obravex.mediasdk.log;

import android.util.Log;

import java.util.Map;

/**
 * Static logging entry point of the media layer. Every call goes to the printer once one is set;
 * without one, lines reach Android Log only while logging is enabled, and events are dropped.
 */
public class AMRTCLogger {
    /**
     * volatile so a printer set on one thread is seen by logging calls on others; init(null)
     * switches back to the Android Log path.
     */
    private static volatile AMRTCLoggerPrinter sPrinter;
    /**
     * Read only while no printer is set; a printer receives every level whatever this flag says.
     */
    private static volatile boolean sLogEnable;

    public static void init(AMRTCLoggerPrinter printer) {
        sPrinter = printer;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void debug(String tag, String msg) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printDebug(tag, msg);
        } else if (sLogEnable) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printInfo(tag, msg);
        } else if (sLogEnable) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printWarn(tag, msg);
        } else if (sLogEnable) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Delegates with a null throwable, which Log.e accepts and prints with no stack trace.
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printError(tag, msg, throwable);
        } else if (sLogEnable) {
            Log.e(tag, msg, throwable);
        }
    }

    /**
     * Events have no Android Log fallback and ignore sLogEnable.
     */
    public static void event(String module, String event, Map<String, String> params) {
        AMRTCLoggerPrinter printer = sPrinter;
        if (printer != null) {
            printer.printEvent(module, event, params);
        }
    }
}
