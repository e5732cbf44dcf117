/*
 * Static logging front end: each public call picks a level and goes through one print helper. The
 * helper asks the LogStrategy whether that level is loggable, builds the message text and hands it
 * to emit, which passes it to the Printer. Only init sets the printer and the strategy, so every
 * call is dropped until init runs.
 */
package com.obravex.common.log;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    /**
     * Shared sink for every message; emit skips output while it is null.
     */
    private static Printer printer;
    /**
     * Level filter built by init; the print helpers pass the module as its tag argument.
     */
    private static LogStrategy strategy;

    /**
     * 缩短名称，产生Logger Tag
     */
    public static String tagOf(Class<?> clazz) {
        String name = clazz.getSimpleName();
        // Names longer than 10 characters are cut to their first 11, so a tag has at most 11
        // characters; a 12-letter name loses its last letter.
        if (name.length() > 10) {
            return name.substring(0, 11);
        }
        return name;
    }

    /**
     * Initialize the Logger.
     *
     * @param p     Sets printer.
     * @param level Sets log level.
     */
    public static void init(Printer p, @LogLevel int level) {
        printer = p;
        // Calling init again replaces both printer and level for all later calls.
        strategy = new LevelLogStrategy(level);
    }

    //
    // Public API: Print message with log level info, warn, error, debug.
    //

    /**
     * Prints a message at DEBUG level.
     *
     * @param module  Used to identify the source of a log message.
     * @param tag     Used to identify the source of a log message.
     * @param message The message to be printed.
     */
    public static void debug(String module, String tag, String message) {
        printLine(LogLevel.DEBUG, module, tag, message);
    }

    public static void debugFormat(String module, String tag, String messageFormat, Object... args) {
        printFormat(LogLevel.DEBUG, module, tag, messageFormat, args);
    }

    public static void debugObjects(String module, String tag, Object... objects) {
        printObjects(LogLevel.DEBUG, module, tag, objects);
    }

    public static void debugThrowable(String module, String tag, String message, Throwable throwable) {
        printThrowable(LogLevel.DEBUG, module, tag, message, throwable);
    }

    public static void info(String module, String tag, String message) {
        printLine(LogLevel.INFO, module, tag, message);
    }

    public static void infoFormat(String module, String tag, String messageFormat, Object... args) {
        printFormat(LogLevel.INFO, module, tag, messageFormat, args);
    }

    public static void warn(String module, String tag, String message) {
        printLine(LogLevel.WARN, module, tag, message);
    }

    public static void warnFormat(String module, String tag, String messageFormat, Object... args) {
        printFormat(LogLevel.WARN, module, tag, messageFormat, args);
    }

    public static void error(String module, String tag, String message) {
        printLine(LogLevel.ERROR, module, tag, message);
    }

    public static void errorFormat(String module, String tag, String messageFormat, Object... args) {
        printFormat(LogLevel.ERROR, module, tag, messageFormat, args);
    }

    public static void errorObjects(String module, String tag, Object... objects) {
        printObjects(LogLevel.ERROR, module, tag, objects);
    }

    public static void errorThrowable(String module, String tag, String message, Throwable throwable) {
        printThrowable(LogLevel.ERROR, module, tag, message, throwable);
    }

    private static void printObjects(@LogLevel int level, String module, String tag, Object[] objects) {
        if (strategy != null && strategy.isLoggable(level, module)) {
            // deepToString also expands nested arrays, so an array argument prints its contents
            // rather than its identity.
            emit(level, module, tag, Arrays.deepToString(objects));
        }
    }

    private static void printFormat(@LogLevel int level, String moduleName, String tag, String messageFormat, Object... args) {
        if (strategy != null && strategy.isLoggable(level, moduleName)) {
            emit(level, moduleName, tag, formatMessage(messageFormat, args));
        }
    }

    private static void printLine(@LogLevel int level, String module, String tag, String message) {
        if (strategy != null && strategy.isLoggable(level, module)) {
            emit(level, module, tag, message);
        }
    }

    private static void printThrowable(@LogLevel int level, String module, String tag, String message, Throwable throwable) {
        if (strategy != null && strategy.isLoggable(level, module)) {
            String format;
            // With no message only the stack trace is printed; otherwise the message comes first,
            // on its own line.
            if (message == null || message.length() == 0) {
                format = Log.getStackTraceString(throwable);
            } else {
                format = message + "\n" + Log.getStackTraceString(throwable);
            }
            emit(level, module, tag, format);
        }
    }

    private static void emit(@LogLevel int level, String module, String tag, String message) {
        if (printer != null) {
            printer.println(level, module, tag, message);
        }
    }

    private static String formatMessage(String messageFormat, Object... args) {
        // With a format string the args go through String.format; without one they are joined with
        // comma-space, so args (1, "a") give "1, a" and no args give an empty string.
        if (messageFormat != null) {
            return String.format(messageFormat, args);
        } else {
            StringBuilder buffer = new StringBuilder();
            int size = args.length;
            for (int i = 0; i < size; ++i) {
                if (i != 0) { // we only need add 'comma' from the second element.
                    buffer.append(", ");
                }
                buffer.append(args[i]);
            }
            return buffer.toString();
        }
    }

}
