package com.obravex.mediasdk.log;

import java.util.Map;

/**
 * Receives the media layer's log lines, monitor events and progress records once set through
 * AMRTCLogger.init.
 */
public interface AMRTCLoggerPrinter {
    void printInfo(String tag, String msg);

    void printDebug(String tag, String msg);

    void printWarn(String tag, String msg);

    void printError(String tag, String msg, Throwable throwable);

    void printEvent(String module, String event, Map<String, String> params);

    void printRecord(String module, String event, Map<String, String> params);
}
