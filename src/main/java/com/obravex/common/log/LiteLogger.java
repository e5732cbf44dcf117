/*
 * Shortcut logging calls that forward to Logger with a null module, shifting each argument one
 * slot: moduleName becomes Logger's tag and tag becomes the message, or the format string in
 * debugArgs.
 */
package com.obravex.common.log;

/**
 * 日志封装类，通过 Logger 打印日志
 */
public class LiteLogger {

    /**
     * Returns the full simple name, unlike Logger.tagOf, which cuts it to 11 characters.
     */
    public static String tagOf(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static void debug(String moduleName, String tag) {
        Logger.debug(null, moduleName, tag);
    }

    public static void debugArgs(String moduleName, String tag, Object... args) {
        Logger.debugFormat(null, moduleName, tag, args);
    }

    public static void debugThrowable(String moduleName, String tag, Throwable e) {
        Logger.debugThrowable(null, moduleName, tag, e);
    }

    public static void info(String moduleName, String tag) {
        Logger.info(null, moduleName, tag);
    }

    public static void error(String moduleName, String tag) {
        Logger.error(null, moduleName, tag);
    }

    public static void errorWithThrowable(String moduleName, String tag, Throwable throwable) {
        Logger.errorThrowable(null, moduleName, tag, throwable);
    }

}
