package com.obravex.network.logger;

/**
 * With NONE, LoggingInterceptor skips both logging and mock responses and simply proceeds.
 */
public enum Level {

    /**
     * No logs.
     */
    NONE,

    /**
     * Logs request and response lines.
     */
    BASIC,

    /**
     * Logs request and response lines and their respective headers.
     */
    HEADERS,

    /**
     * Logs request and response lines and their respective headers and bodies (if present).
     */
    BODY,
}
