package com.obravex.uiskeleton.util;

import android.text.TextUtils;

import com.obravex.baseutil.Platform;
import com.obravex.uiskeleton.R;

/**
 * Turns a request error into the text shown to the user. The app sets a handler that knows its
 * server's codes; errors it has no text for get the default text.
 */
public class ErrorMsgUtil {

    public interface ErrMsgHandler {
        /**
         * @return the text for this error, or null when the handler has none
         */
        String getErrorMsg(Throwable err);
    }

    private static ErrMsgHandler sErrMsgHandler;

    public static void setErrMsgHandler(ErrMsgHandler handler) {
        sErrMsgHandler = handler;
    }

    public static String getErrorMsg(Throwable err) {
        return getErrorMsg(err, Platform.getContext().getString(R.string.exception_server_or_network_error));
    }

    public static String getErrorMsg(Throwable err, String defaultMsg) {
        String msg = sErrMsgHandler == null ? null : sErrMsgHandler.getErrorMsg(err);
        return TextUtils.isEmpty(msg) ? defaultMsg : msg;
    }
}
