/*
 * Output sink that Logger hands each filtered, fully built message to.
 */
package com.obravex.common.log;

public interface Printer {
    void println(@LogLevel int level, String module, String tag, String message);
}
