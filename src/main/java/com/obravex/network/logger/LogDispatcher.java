/*
 * Sends a log message to a java.util.logging Logger named after the tag, mapping Android
 * priorities onto two levels.
 */
package com.obravex.network.logger;

import android.util.Log;

import java.util.logging.Logger;

class LogDispatcher {
    private static String[] SEPARATORS = new String[]{". ", " ."};
    private static int separatorIndex = 0;

    static void log(int priority, String tag, String message, boolean isDebug) {
        String category = decorateName(tag, isDebug);
        Logger logger = Logger.getLogger(isDebug ? category : tag);
        // priority 4 is logged as INFO, every other priority as WARNING
        if (priority != Log.INFO) {
            logger.log(java.util.logging.Level.WARNING, message);
        } else {
            logger.log(java.util.logging.Level.INFO, message);
        }
    }

    private static String decorateName(String category, boolean isDebug) {
        if (isDebug) {
            // In debug mode the prefix flips on each call, so consecutive messages go to
            // differently named loggers: tag Net gives " .Net", then ". Net", then " .Net" again.
            separatorIndex ^= 1;
            return SEPARATORS[separatorIndex] + category;
        } else {
            return category;
        }

    }
}
