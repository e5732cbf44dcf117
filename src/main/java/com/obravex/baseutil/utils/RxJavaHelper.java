/*
 * Installs one global RxJava error handler, so errors that RxJavaPlugins receives with nowhere to
 * deliver them are logged at error level through LiteLogger, replacing RxJava's default handling.
 */
package com.obravex.baseutil.utils;

import com.obravex.common.log.LiteLogger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class RxJavaHelper {

    /**
     * 设置onError统一默认处理办法
     */
    public static void installErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                LiteLogger.errorWithThrowable("RxJavaUtils", "Has an exception when onError", throwable);
            }
        });
    }
}
