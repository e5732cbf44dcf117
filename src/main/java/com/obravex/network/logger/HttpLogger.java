package com.obravex.network.logger;

import okhttp3.internal.platform.Platform;

public interface HttpLogger {
    /**
     * The default ignores the category and passes on only the priority and message.
     */
    HttpLogger DEFAULT = new HttpLogger() {
        @Override
        public void log(int priority, String category, String message) {
            Platform.get().log(priority, message, null);
        }
    };

    /**
     * @param level Log level
     * @param tag   interceptor tag, see Builder#setRequestTag(String) and Builder#setResponseTag(String)
     * @param msg   message that should be logged
     */
    void log(int level, String tag, String msg);
}
