// Stand-in for TLog (com.taobao.tao.log): holds the log level that TLog filters by.
package com.taobao.tao.log;

public class TLogInitializer {
    private static final TLogInitializer INSTANCE = new TLogInitializer();
    private static final String[] LEVELS = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR"};

    /** Index into LEVELS of the lowest level kept; everything is kept until a level is set. */
    volatile int level;

    public static TLogInitializer getInstance() {
        return INSTANCE;
    }

    /** Takes a level name (DEBUG, INFO, WARN, ERROR, ...); an unknown name leaves the level unchanged. */
    public void updateLogLevel(String name) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equalsIgnoreCase(name)) {
                level = i;
            }
        }
    }
}
