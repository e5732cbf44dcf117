package com.obravex.common.log;

/**
 * Logger consults this before building any message text; a false result drops the message.
 */
public interface LogStrategy {

    /**
     * Determines whether the log should be output according to the log level.
     *
     * @param level The log level of the message.
     * @param tag   The module that send this message.
     * @return true if the log should be output.
     */
    boolean isLoggable(@LogLevel int level, String tag);

}
