/*
 * Runs a signaling channel over an OkHttp WebSocket: it opens the socket at serverUrl, reports
 * connect and disconnect events to registered observers, and retries 3 s after a failure or a
 * close with codes 1..3999. Outgoing requests made with a callback are held by requestId until a
 * reply with the same requestId arrives; any other incoming message goes to every observer. While
 * connected, a keepalive goes out about every 30 s once startHeatBeat is called. The flags
 * shouldReconnect, connected and heartBeatGeneration are shared between caller threads, OkHttp
 * listener threads and scheduled tasks. disconnect turns off retries, heartbeats and pending
 * callbacks, and connect turns retries back on.
 */
package com.obravex.meeting.impl.status

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils
import com.obravex.meeting.impl.utils.buildJson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.Collections
import java.util.UUID

internal class AMSDKWebSocketMessageChannel(
    private val okHttpClient: OkHttpClient?,
    private val serverUrl: String?,
    private val selfMemberUuid: String,
    private val meetingToken: String? = null,
) : AMSDKMessageChannel {

    companion object {
        private const val TAG = "AMSDKWSMessageChannel"
    }

    /**
     * Time in ms of the last keepalive sent; starting at 0 lets the first check send at once when
     * connected.
     */
    private var lastHeartBeatTime = 0L

    /**
     * Each scheduled heartbeat tick captures this value, so incrementing it makes every pending
     * tick do nothing.
     */
    @Volatile
    private var heartBeatGeneration = 0

    /**
     * Set by startHeatBeat and never cleared, so connectSocket restarts the heartbeat chain on
     * every connect or reconnect after that.
     */
    @Volatile
    private var heartBeatStarted = false

    private var webSocket: WebSocket? = null

    /**
     * True from onOpen until a failure, a close or disconnect; keepalives are sent only while it
     * is true.
     */
    private var connected = false

    private var reconnectCount = 0

    /**
     * Set by disconnect; when false, onClosed tells no observer about the close.
     */
    private var notifyOnDisconnect = true

    /**
     * A synchronized set, so adding an observer twice keeps one copy.
     */
    private var observers = Collections.synchronizedCollection(mutableSetOf<AMSDKChannelObserver>())

    private var shouldReconnect = true

    /**
     * Pending replies keyed by requestId; every access locks on the map because replies arrive on
     * OkHttp threads.
     */
    private var callbacks: HashMap<String, AMSDKMessageCallBack> = hashMapOf()

    init {
        AMSDKLogger.debug(TAG, "create AMSDKWebSocketMessageChannel")
    }

    override fun addChannelObserver(msgObserver: AMSDKChannelObserver?) {
        if (msgObserver != null && !observers.contains(msgObserver)) {
            AMSDKLogger.debug(TAG, "addChannelObserver ${msgObserver.hashCode()}")
            observers.add(msgObserver)
        }
    }

    override fun removeChannelObserver(msgObserver: AMSDKChannelObserver?) {
        AMSDKLogger.debug(TAG, "removeChannelObserver ${msgObserver?.hashCode() ?: 0}")
        msgObserver?.run {
            observers.remove(this)
        }
    }

    /**
     * If the builder rejects serverUrl, observers get onDisconnect and null is returned, so
     * connectSocket opens no socket.
     */
    private fun buildRequest(): Request? {
        return try {
            val builder = Request.Builder()
                .url(serverUrl)
            builder.build()
        } catch (e: Exception) {
            observers.forEach {
                it.onDisconnect("server url is wrong $serverUrl")
            }
            null
        }
    }

    override fun connect() {
        AMSDKMonitor.recordProgress("meeting.meetingSignaling")
        // Turns retries back on after an earlier disconnect and restarts the retry count.
        shouldReconnect = true
        reconnectCount = 0
        connectSocket()
    }

    /**
     * Unlike connect, this keeps shouldReconnect and reconnectCount as they are.
     */
    override fun startReconnect() {
        connectSocket()
    }

    private fun connectSocket() {
        AMSDKLogger.debug(TAG, "start connect $serverUrl")
        // A started heartbeat, stopped by disconnect, runs again after a connect or reconnect.
        if (heartBeatStarted) {
            // Incrementing first drops the tick left from the previous connection, so only one
            // heartbeat chain runs.
            heartBeatGeneration++
            scheduleHeartBeat()
        }
        // Observers are told, but connectSocket goes on; with a null client the safe call leaves
        // webSocket null.
        if (okHttpClient == null) {
            observers.forEach {
                it.onDisconnect("okhttp client not set")
            }
        }
        buildRequest()?.run {
            webSocket = okHttpClient?.newWebSocket(this, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    AMSDKLogger.debug(TAG, "onOpen")
                    AMSDKMonitor.recordProgress("meeting.meetingSignaling", success = true)
                    // A successful open restarts the retry count.
                    reconnectCount = 0
                    notifyConnected()
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    AMSDKLogger.error(TAG, "on Failure", t)
                    AMSDKMonitor.recordProgress("meeting.meetingSignaling", success = false)
                    val map = HashMap<String, String>()
                    map["mtype"] = "main"
                    map["errMsg"] = "wss failed, " + t.message
                    map["errCode"] = "314"
                    map["level"] = "warn"
                    AMSDKMonitor.logError("conference", "signalError", map)
                    connected = false
                    // With no observers no retry is scheduled, and the channel stays down.
                    if (observers.isEmpty()) {
                        return
                    }
                    // Checked when the delay ends, so a disconnect during the 3 s cancels the
                    // retry.
                    AMSDKSchedulerUtils.scheduleOnce({
                        if (shouldReconnect) {
                            reconnectCount++
                            startReconnect()
                        } else {
                            disconnect(true)
                        }
                    }, 3 * 1_000L)
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    AMSDKLogger.debug(TAG, "onMessage $text")
                    if (TextUtils.isEmpty(text)) {
                        return
                    }
                    val response =
                        JSON.parseObject(text, AMSDKWSMessageResponse::class.java)
                    // Removing under the lock lets only one thread take the callback; a requestId
                    // with no callback waiting sends the message to observers.
                    val existCallback = synchronized(callbacks) { callbacks.remove(response.requestId) }
                    if (existCallback != null) {
                        // A 200 reply passes data, or body if data is null; any other code passes
                        // the code as text and the message, or an empty string.
                        if (response.responseCode == 200) {
                            existCallback.onSuccess(response.data ?: response.body)
                        } else {
                            existCallback.onFailed(
                                response.responseCode.toString(),
                                response.responseMsg ?: ""
                            )
                        }
                    } else {
                        // An exception from an observer is logged, and the observers left in that
                        // pass are skipped.
                        try {
                            observers.forEach {
                                it.onReceived("", response, "websocket")
                            }
                        } catch (e: Exception) {
                            AMSDKLogger.error(TAG, "on message error $text", e)
                        }
                    }
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosed(webSocket, code, reason)
                    AMSDKLogger.debug(
                        TAG,
                        "server closed, code: $code, reason: $reason $notifyOnDisconnect"
                    )
                    // Close codes 1..3999 schedule a reconnect after 3 s, as a failure does, unless
                    // disconnect stopped reconnecting; any other code, or a close that disconnect
                    // started, is reported as a disconnect.
                    if (code in 1..3999 && shouldReconnect) {
                        AMSDKSchedulerUtils.scheduleOnce({
                            if (shouldReconnect) {
                                reconnectCount++
                                startReconnect()
                            }
                        }, 3 * 1_000L)
                    } else {
                        if (notifyOnDisconnect) {
                            observers.forEach {
                                it.onDisconnect(reason)
                            }
                        }
                    }
                    // Cleared in both branches, so keepalives stop until the next onOpen.
                    connected = false
                }
            })
        }
    }

    private fun notifyConnected() {
        connected = true
        observers.forEach {
            it.onConnected()
        }
    }

    /**
     * Sends a keepalive now if connected and 30 s have passed, then keeps one tick scheduled every
     * 30 s.
     */
    override fun startHeatBeat() {
        heartBeatStarted = true
        sendHeartBeat()
    }

    /**
     * Does nothing when there is no socket, and the callback is then not registered, so it is
     * never called.
     */
    override fun sendMessage(body: AMSDKChannelMsgBody, callBack: AMSDKMessageCallBack?) {
        webSocket?.run {
            val requestId = UUID.randomUUID().toString()
            val msgData = buildJson {
                put("messageType", body.msgType)
                put("messageId", UUID.randomUUID().toString())
                put("requestId", requestId)
                put("topic", body.topic)
                put("from", build {
                    put("sessionId", selfMemberUuid)
                })
                put("to", build {
                    put("sessionId", "system")
                })
                put("body", body.content)
            }.toJSONString()
            if (callBack != null) {
                // Registered before send so that a fast reply finds its callback.
                synchronized(callbacks) { callbacks[requestId] = callBack }
            }
            AMSDKLogger.debug(
                TAG,
                "sendMsg for callback:$msgData"
            )
            this.send(msgData)
        }
    }

    override fun sendMessage(content: String) {
        AMSDKLogger.debug(TAG, "sendMsg, length: ${content.length}")
        webSocket?.send(content)
    }

    /**
     * Example: last sent at 0 ms, tick at 30000 ms, and 30000 - 0 >= 30000 sends; while
     * disconnected nothing is sent, but the chain still reschedules.
     */
    private fun sendHeartBeat() {
        val newTime = System.currentTimeMillis()
        if (newTime - lastHeartBeatTime >= 30 * 1_000L && connected) {
            lastHeartBeatTime = newTime
            val requestId = UUID.randomUUID().toString()
            val msg = buildJson {
                put("body", build {
                    put("type", "keepalive")
                    put("token", meetingToken)
                    put("version", "1.0.0.4")
                })
                put("bornTime", System.currentTimeMillis())
                put("from", build {
                    put("clientType", "mediaSDK")
                    put("sessionId", selfMemberUuid)
                    put("version", "1.0.0.4")
                })
                put("messageId", UUID.randomUUID().toString())
                put("messageType", "info")
                put("requestId", requestId)
                put("to", build {
                    put("sessionId", "system")
                })
                put("topic", "media")
                put("traceId", requestId)
                put("version", "1.0.0.4")
            }.toJSONString()
            sendMessage(msg)
        }
        // Rescheduled even when nothing was sent, so heartbeats resume by themselves once
        // connected is true again.
        scheduleHeartBeat()
    }

    private fun scheduleHeartBeat() {
        // The tick runs only if no connect or disconnect changed the generation in the meantime.
        val generation = heartBeatGeneration
        AMSDKSchedulerUtils.scheduleOnce({
            if (generation == heartBeatGeneration) {
                sendHeartBeat()
            }
        }, 30 * 1_000L)
    }

    override fun disconnect(notifyDisConnect: Boolean) {
        // Read by onClosed when the close that follows arrives.
        notifyOnDisconnect = notifyDisConnect
        connected = false
        shouldReconnect = false
        // Stops the heartbeat chain; connectSocket restarts it on the next connect.
        heartBeatGeneration++
        synchronized(callbacks) { callbacks.clear() }
        // Code 4999 is outside the 1..3999 reconnect range in onClosed, and shouldReconnect is
        // false, so a close started here ends as a disconnect, not a reconnect, whatever code the
        // server answers with.
        webSocket?.close(4999, "stop websocket")
        // With no socket, both sendMessage methods do nothing until connect opens a new one.
        webSocket = null
    }

    /**
     * Plain read of a field that listener threads write, so the value can lag slightly behind a
     * state change.
     */
    override fun isConnected(): Boolean {
        return connected
    }
}
