/*
 * Posts a user id, caller uid and meeting code as a form to a caller-supplied URL and reports the
 * parsed meeting detail through a DetailCallBack. getDetail builds the request and enqueues it on
 * one lazily created OkHttp client, so it returns at once and the result arrives later on an
 * OkHttp worker thread. The response body is read as JSON, and its "data" field is parsed a second
 * time into MeetingEntryDetail. Transport errors, non-2xx codes, missing bodies and parse errors
 * each end in onCompleted(false, null).
 */
package com.alibaba.meeting.list.test

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.meeting.schedule.MeetingEntryDetail
import java.io.IOException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MeetingDetailUseCase {
    private val TAG = "Meeting_DetailUseCase"

    /**
     * Built on the first getDetail call and then shared by later calls, with 10-second connect and
     * read timeouts.
     */
    private val okHttpClient by lazy {
        // 信任所有证书的 TrustManager（未设置到客户端上）
        val trustManagers = arrayOf<X509TrustManager>(object : X509TrustManager {
            @Throws(CertificateException::class)
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            }

            @Throws(CertificateException::class)
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }
        })
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS) // 连接超时
            .readTimeout(10, TimeUnit.SECONDS) // 读取超时
            .retryOnConnectionFailure(true)
            .followSslRedirects(true)
            .build()
    }

    fun getDetail(
        userId: String,
        callerUid: String,
        meetingCode: String,
        checkMeetingCodeUrl: String,
        callback: DetailCallBack
    ) {
        Log.d(
            TAG,
            "getDetail userId:$userId callerUid:$callerUid meetingCode:$meetingCode checkMeetingCodeUrl:$checkMeetingCodeUrl"
        )

        // The fields are sent url-encoded; empty strings still go out as keys with empty values.
        val requestBody = FormBody.Builder()
            .add("userId", userId)
            .add("callerUid", callerUid)
            .add("meetingCode", meetingCode)
            .build()

        val request = Request.Builder()
            .url(checkMeetingCodeUrl)
            .post(requestBody)
            .build()

        // enqueue does not block, and the callbacks run on an OkHttp dispatcher thread; a
        // DetailCallBack that touches UI must switch threads itself.
        okHttpClient.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d(TAG, "onFailure ", e)
                    callback.onCompleted(false, null)
                }

                override fun onResponse(call: Call, response: Response) {
                    // isSuccessful covers status codes 200 through 299.
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        // string() reads the whole body into memory and closes it.
                        val bodyContent: String? = responseBody?.string()
                        var parsed = false
                        var detail: MeetingEntryDetail? = null
                        if (bodyContent != null) {
                            try {
                                // Two-step parse: for a body like {"code":0,"data":{...}}, the
                                // "data" value is taken as text and then mapped onto
                                // MeetingEntryDetail.
                                val detailJson = JSON.parseObject(bodyContent).getString("data")
                                detail = JSON.parseObject(detailJson, MeetingEntryDetail::class.java)
                                parsed = true
                            } catch (e: Exception) {
                                Log.d(TAG, "parse response failed ", e)
                            }
                        }
                        // parsed becomes true only when both parses finish without throwing.
                        if (parsed) {
                            Log.d(TAG, "get meeting detail: $bodyContent")
                            callback.onCompleted(true, detail)
                            return
                        }
                        // A 2xx response with no body, or a body that does not parse, is reported
                        // as a failure.
                        onResponseEmpty(callback)
                    } else {
                        Log.d(TAG, "onFailure ${response.code()}  ${response.message()}")
                        // This branch never reads the body, so the response is closed here to
                        // release the connection.
                        response.close()
                        callback.onCompleted(false, null)
                    }
                }

            })
    }

    /**
     * Reports failure for empty or unparsable 2xx responses, giving the caller the same result as
     * the other failure paths.
     */
    private fun onResponseEmpty(callback: DetailCallBack) {
        callback.onCompleted(false, null)
    }

}
