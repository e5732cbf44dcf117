/*
 * Implements the logger printer in two ways: it passes the text log levels to an optional
 * delegate, and it sends events as HTTP GET tracking requests. Events go to a default tracking URL
 * until updateSlsInfo does two things. It parses a JSON token and checks its endpoint, logstore
 * and project. Then it rebuilds the URL from those values. For each event, the code obtains the
 * shared OkHttp client on first use and encodes the caller's params plus fixed common fields as
 * query parameters. It then enqueues the call, with this object as the callback that closes the
 * response. Events sent before setClientAppId carry a null clientAppId.
 */
package com.obravex.meeting.impl.loggor

import android.content.Context
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSystemUtils

import java.io.IOException
import java.io.Serializable

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class InternalDefaultLoggerPrinter(
    private val debuggable: Boolean,
    private val delegatePrinter: AMSDKLoggerPrinter?,
    private val meetingContext: Context?
) : AMSDKLoggerPrinter, Callback {

    private var tokenInfo: AMSDKSLSTokenInfo? = null
    private var httpClient: OkHttpClient? = null
    private var clientAppId: String? = null
    /**
     * Target of event requests. It keeps this default until a successful updateSlsInfo replaces
     * it.
     */
    private var url: HttpUrl? = HttpUrl.parse("https://tracking.example/logstores/client_info/track?APIVersion=0.6.0")

    /**
     * Returns false for a null parsed token. When debuggable is true it throws instead, so a
     * malformed string fails loudly.
     */
    private fun checkTokenInfo(context: Context?, info: AMSDKSLSTokenInfo?, originalData: String): Boolean {
        if (info == null) {
            if (debuggable) {
                throw IllegalArgumentException("check sls info failed, as data parsed is empty, original data:$originalData")
            } else {
                return false
            }
        }
        return true
    }

    fun setClientAppId(clientAppId: String) {
        this.clientAppId = clientAppId
    }

    /**
     * The checks run in order and stop at the first failure. tokenInfo and url change only when
     * all of them pass. Example: project p, endpoint e.com and logstore s give the host p.e.com
     * and the path /logstores/s/track.
     */
    fun updateSlsInfo(slsInfo: String): Boolean {
        val info = JSON.parseObject(slsInfo, AMSDKSLSTokenInfo::class.java)
        val context = AMSDKInstanceHolder.meetingManager?.meetingConfigs?.context
        if (!checkTokenInfo(context, info, slsInfo) ||
            !checkNotEmpty(context, "logServiceEndpoint", info?.logServiceEndpoint) ||
            !checkNotEmpty(context, "logstore", info?.logstore) ||
            !checkNotEmpty(context, "project", info?.project)
        ) {
            return false
        }
        tokenInfo = info
        tokenInfo?.let { tokenInfo ->
            url = HttpUrl.parse("https://${tokenInfo.project}.${tokenInfo.logServiceEndpoint}/logstores/${tokenInfo.logstore}/track?APIVersion=0.6.0")
        }
        return true
    }

    /**
     * A null or empty value fails. It throws instead of returning false when a context exists and
     * AMSDKSystemUtils.hasApplicationFlags reports true for it.
     */
    private fun checkNotEmpty(context: Context?, name: String, value: String?): Boolean {
        if (TextUtils.isEmpty(value)) {
            return if (context != null && AMSDKSystemUtils.hasApplicationFlags(context)) {
                throw IllegalArgumentException("check sls info failed, as $name is empty")
            } else {
                false
            }
        }
        return true
    }


    /**
     * The text levels only forward to the delegate. With no delegate they are dropped, and none of
     * them is sent over HTTP.
     */
    override fun printInfo(tag: String, msg: String) {
        delegatePrinter?.printInfo(tag, msg)
    }

    override fun printDebug(tag: String, msg: String) {
        delegatePrinter?.printDebug(tag, msg)
    }

    override fun printWarn(tag: String, msg: String) {
        delegatePrinter?.printWarn(tag, msg)
    }

    override fun printError(tag: String, msg: String, throwable: Throwable?) {
        delegatePrinter?.printError(tag, msg, throwable)
    }


    override fun event(module: String, event: String, params: Map<String, String>?) {
        // The client is taken from AMSDKInstanceHolder on the first event. If it is still null,
        // the safe call below skips sending.
        if (this.httpClient == null) {
            this.httpClient = AMSDKInstanceHolder.getBaseClient()
        }
        // HttpUrl.parse yields null for an unparseable URL. In that case the event is dropped.
        val url = this.url ?: return
        httpClient?.newCall(Request.Builder().url(url.newBuilder().also {
            addCommonParams(it, module, event, params)
        }.build()).get().build())?.enqueue(this@InternalDefaultLoggerPrinter)
    }

    /**
     * Caller params are added first and the fixed fields after them. Because addQueryParameter
     * appends, a caller key such as module appears twice in the query.
     */
    private fun addCommonParams(builder: HttpUrl.Builder, module: String, event: String, params: Map<String, String>?) {
        params?.let {
            it.forEach {
                if (it.value != null) {
                    builder.addQueryParameter(it.key, it.value)
                }
            }
        }
        builder.addQueryParameter("module", module)
        builder.addQueryParameter("value", event)
        builder.addQueryParameter("project", "ecology")
        builder.addQueryParameter("agent", "ConferenceSDK_Android")
        builder.addQueryParameter("clientAppId", clientAppId)
    }

    override fun onFailure(call: Call, e: IOException) {

    }

    /**
     * Closing the response releases the connection back to OkHttp. The body is never read.
     */
    override fun onResponse(call: Call, response: Response) {
        response.close()
    }

    /**
     * fastjson fills these fields from the SLS info string. updateSlsInfo rejects the token if any
     * of them is empty.
     */
    class AMSDKSLSTokenInfo : AMSDKProguardKeep, Serializable {
        var logServiceEndpoint: String? = null
        var logstore: String? = null
        var project: String? = null
    }
}
