/*
 * Passes a message only when its level is strictly above the configured one and ignores the tag:
 * with WARN (5) configured, ERROR (6) passes but WARN does not.
 */
package com.obravex.common.log;

/**
 * 根据设定的日志级别判断是否输出日志
 */

class LevelLogStrategy implements LogStrategy {
    @LogLevel
    private final int level;

    LevelLogStrategy(@LogLevel int level) {
        this.level = level;
    }

    /**
     * 判断当前日志级别是否高于打印级别
     */
    @Override
    public boolean isLoggable(int level, String tag) {
        return level > this.level;
    }
}
