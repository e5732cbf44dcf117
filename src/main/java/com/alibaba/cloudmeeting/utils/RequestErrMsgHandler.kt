/*
 * Converts a request failure into a message for the user. HTTP errors with one of eight known
 * server codes map to localized string resources. Any other HTTP error falls back to the
 * exception's own message, and a no-content error gets a fixed resource string. Every other case
 * returns null.
 */
package com.alibaba.cloudmeeting.utils

import com.alibaba.cloudmeeting.R
import com.obravex.baseutil.Platform
import com.obravex.network.exception.HttpException
import com.obravex.network.exception.NoContentException
import com.obravex.uiskeleton.util.ErrorMsgUtil

class RequestErrMsgHandler : ErrorMsgUtil.ErrMsgHandler {
    override fun getErrorMsg(err: Throwable?): String? {
        return if (err is HttpException) {
            // Codes are compared as strings. For example, "20039" selects its matching resource,
            // while "20040" matches no branch and returns err.message().
            when (err.code()) {
                "20039" -> Platform.getContext().getString(R.string.network_err_code_20039)
                "20030" -> Platform.getContext().getString(R.string.network_err_code_20030)
                "20034" -> Platform.getContext().getString(R.string.network_err_code_20034)
                "20035" -> Platform.getContext().getString(R.string.network_err_code_20035)
                "20036" -> Platform.getContext().getString(R.string.network_err_code_20036)
                "20037" -> Platform.getContext().getString(R.string.network_err_code_20037)
                "20038" -> Platform.getContext().getString(R.string.network_err_code_20038)
                "20050" -> Platform.getContext().getString(R.string.network_err_code_20050)
                else -> err.message()
            }
        } else if (err is NoContentException) {
            Platform.getContext().getString(R.string.error_nocontent)
        } else {
            // A null err, or any Throwable that is neither type above, returns null.
            null
        }
    }
}
