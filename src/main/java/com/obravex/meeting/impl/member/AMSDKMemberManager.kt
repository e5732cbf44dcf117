/*
 * Keeps the meeting's member list as client objects keyed by uuid and turns server member events
 * and device messages into status callbacks for registered listeners. Member events enter through
 * dispatchMemberEvent, device and stream changes through onDeviceMessage and the stream and
 * screen-share methods; each updates the shared clientMap and then notifies statusListeners,
 * mostly while holding lock. Ringing is timed with a main-looper Handler that checks, sixty
 * seconds after each start, for clients still ringing but not online. A private tracker,
 * registered first among the listeners, counts online user and meeting-room clients and reports
 * the count to an optional listener.
 */
package com.obravex.meeting.impl.member

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKClientStatusChangeListener
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.impl.AMSDKMeetingManagerImpl
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKMonitor

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One instance serves one meeting manager, whose hashCode is handed to every client it creates and
 * whose leave-room call is used when the local publisher is removed or kicked.
 */
internal class AMSDKMemberManager(private val meetingManager: AMSDKMeetingManagerImpl) {
    private var internalId: String? = null
    private var externalId: String? = null
    private var currentUuid: String? = null
    /**
     * Keyed by member uuid for people and by stream id for stream and screen-share clients, so
     * both kinds share one namespace.
     */
    private val clientMap = ConcurrentHashMap<String, AMSDKInternalMeetingClient>()
    private var mainSpeakerClient: AMSDKInternalMeetingClient? = null
    private val statusListeners = CopyOnWriteArrayList<AMSDKClientStatusChangeListener>()
    private val onlineUserTracker = OnlineUserTracker()
    /**
     * Placed after onlineUserTracker is declared because Kotlin runs property initializers and
     * init blocks in source order; earlier, the tracker would still be null here.
     */
    init {
        this.addStatusListener(onlineUserTracker)
    }
    /**
     * Maps a ringing client's uuid to the time ringing started, in milliseconds; filled by
     * startRinging and emptied by handleRinging and stopRinging.
     */
    private val checkRingingItems: HashMap<String, Long> by lazy { HashMap<String, Long>() }
    /**
     * Runs on the main looper, so the timeout scan always happens on the main thread whatever
     * thread called startRinging.
     */
    private val checkHandler: Handler by lazy {
        Handler(Looper.getMainLooper()) { msg->
            if(101 == msg.what) {
                val curTime = System.currentTimeMillis()
                var userMsgs: MutableList<AMSDKUserMsg>? = null
                // Each pending message scans every entry, so one message can expire a client whose
                // ringing began earlier; with A starting at 0 s and B at 30 s, the message due at
                // 60 s picks up A only and B waits for the message due at 90 s.
                checkRingingItems.forEach { item->
                    if(curTime - item.value >= 60 * 1000) {
                        if(userMsgs == null) {
                            userMsgs = ArrayList<AMSDKUserMsg>();
                        }
                        // Clients that came online in the meantime are skipped here and their
                        // entries stay in the map.
                        this.getClient(item.key)?.apply {
                            if(!this.isOnline()) {
                                userMsgs!!.add(
                                    AMSDKUserMsg(
                                        item.key,
                                        null,
                                        AMSDKMemberType.MEMBER_INNER,
                                        "normal",
                                        null,
                                        null,
                                        "",
                                        "",
                                        null,
                                        null,
                                        false,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                )
                            }
                        }
                    }
                }
                // Dispatch happens after the loop, because handleRinging can remove entries from
                // checkRingingItems and doing that during forEach would throw
                // ConcurrentModificationException.
                userMsgs?.apply {
                    dispatchMemberEvent(
                        AMSDKMemberManager.MemberEventType.TYPE_RINGING,
                        userMsgs!!
                    )
                }
            }

            // Returning true tells the Handler the message was consumed.
            true
        }
    }

    // 存活的屏幕共享对象的uuid
    private var screenShareUuid: String? = null

    /**
     * Shared monitor for client state changes and the listener calls that follow them; nested use
     * on the same thread is fine because Java monitors are reentrant.
     */
    private val lock = Object()
    // 是否初始化
    @Volatile
    private var initialized = false

    /**
     * These ids feed matchesMeetingUser, which sets the master flag on clients created later;
     * clients that already exist are not re-evaluated.
     */
    fun setIdentifiers(internalId: String?, externalId: String?) {
        this.internalId = internalId
        this.externalId = externalId
    }

    fun addStatusListener(userStateChangeListener: AMSDKClientStatusChangeListener) {
        statusListeners.add(userStateChangeListener)
    }

    fun setOnlineUserListener(listener: OnlineUserChangeListener?) {
        onlineUserTracker.setListener(listener)
    }

    fun setCurrentUuid(uuid: String?) {
        currentUuid = uuid
    }

    /**
     * Render views are removed before the map is cleared so no client keeps a view attached after
     * it is dropped. Clearing statusListeners also drops onlineUserTracker, so online counting
     * stops until it is registered again. currentUuid becomes an empty string rather than null, so
     * isCurrentUser(null) is false afterwards.
     */
    fun reset() {
        currentUuid = ""

        clientMap.forEach { (_, client) -> client.removeAllRenderView() }
        clientMap.clear()
        // Removes any pending ringing-timeout message so the scan cannot fire against the emptied
        // map.
        checkHandler.removeCallbacksAndMessages(null)
        statusListeners.clear()
    }

    /**
     * Decides whether a member is the meeting's master user. Outside meetings only the uuid is
     * compared, against externalId. Otherwise a non-empty externalId and uuid settle it; else the
     * id is compared against internalId. With externalId empty, internalId "A" and id "A" the
     * result is true; every empty id on either side gives false.
     */
    private fun matchesMeetingUser(
        id: String?,
        uuid: String?
    ): Boolean {
        if(meetingManager.isOutSide) {
            // 外部会议场景没有id
            return if(!TextUtils.isEmpty(externalId)) {
                if(!TextUtils.isEmpty(uuid)) {
                    TextUtils.equals(uuid, externalId)
                } else {
                    false
                }
            } else {
                false
            }
        }

        // When externalId is set but uuid is empty, control falls through to the internalId
        // comparison instead of returning false.
        if(!TextUtils.isEmpty(externalId)) {
            if(!TextUtils.isEmpty(uuid)) {
                return TextUtils.equals(uuid, externalId)
            }
        }

        return if(!TextUtils.isEmpty(internalId)) {
            if(!TextUtils.isEmpty(id)) {
                TextUtils.equals(id, internalId)
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * A uuid with no client sends nothing; a known one gets STATUS_VIDEO without any change to its
     * state.
     */
    fun notifyVideoStatus(uuid: String) {
        val client = getClient(uuid)
        client?.let { client ->
            synchronized(lock) {
                statusListeners.forEach { listener->
                    listener.onClientStatusChange(client, AMSDKStatusEvent.STATUS_VIDEO)
                }
            }
        }
    }

    /**
     * The client is looked up before the lock is taken, so a client added by another thread in
     * between is not seen. A device coming online always clears ringing. With isNotify false,
     * listeners hear STATUS_RINGING only if the client was ringing, and never STATUS_ONLINE.
     */
    private fun applyDeviceOnline(msg: AMSDKDeviceMsg, isNotify: Boolean) {
        val client = this@AMSDKMemberManager.getClient(msg.uuid)
        AMSDKLogger.debug(TAG, "add user device ${client?.getName()} device msg $msg")
        synchronized(lock) {
            if(client != null) {
                val lastOnline = client.isOnline()
                client.updateDeviceState(msg)
                AMSDKLogger.debug(
                    TAG,
                    "add user device ${client.getName()} ${lastOnline} ${client.isOnline()} "
                )
                val lastRinging = client.isRinging()
                // 增加在线设备, 需要从振铃列表中去除
                client.setIsRing(false)
                if(!isNotify) {
                    if(lastRinging) {
                        statusListeners.forEach { listener ->
                            listener.onClientStatusChange(
                                client,
                                AMSDKStatusEvent.STATUS_RINGING
                            )
                        }
                    }
                    return
                }

                statusListeners.forEach { listener ->
                    listener.onClientStatusChange(client, AMSDKStatusEvent.STATUS_ONLINE)
                }
            } else {
                AMSDKLogger.warn("AMSDKMemberManager", "add user device but user can't find uuid is ${msg.uuid}")
            }

        }
    }

    /**
     * Reads clientMap directly under lock and returns quietly for unknown uuids.
     */
    private fun removeUserDevice(
        msg: AMSDKDeviceMsg
    ) {
        AMSDKLogger.debug(TAG, "remove user device ${msg.uuid} device msg $msg")
        synchronized(lock) {
            val client = clientMap[msg.uuid] ?: return
            AMSDKLogger.debug(TAG, "current use state is $client")
            val lastOnline = client.isOnline()
            val lastRinging = client.isRinging()
            client.updateDeviceState(msg)
            client.setIsRing(false)
            // STATUS_ONLINE is sent only when this device change flipped the online state, for
            // example when the user's last device went away. A user who stays online and was
            // ringing gets STATUS_RINGING instead; in other cases nothing is sent.
            if(lastOnline != client.isOnline()) {
                statusListeners.forEach { listener ->
                    listener.onClientStatusChange(client, AMSDKStatusEvent.STATUS_ONLINE)
                }
            } else {
                if(lastRinging) {
                    statusListeners.forEach { listener->
                        listener.onClientStatusChange(client, AMSDKStatusEvent.STATUS_RINGING)
                    }
                } else {
                    AMSDKLogger.warn(TAG, "skip online event while remove user device, last:${lastOnline} online:${client.isOnline()} " +
                            "lastRing:${lastRinging}")
                }
            }
        }
    }

    /**
     * Shared by most device message types: it applies the device state, always clears the ring
     * flag and, only when isNotify is true, sends the event given by the caller.
     */
    private fun updateUserDevice(
        msg: AMSDKDeviceMsg,
        event: AMSDKStatusEvent,
        isNotify: Boolean
    ) {
        AMSDKLogger.debug(TAG, "update user device msg $msg")
        synchronized(lock) {
            val client = getClient(msg.uuid)
            if(client != null) {
                // 增加在线设备, 需要从振铃列表中去除
                client.updateDeviceState(msg)
                client.setIsRing(false)
                AMSDKLogger.debug(TAG, "update user device ${client}")
                if(isNotify) {
                    statusListeners.forEach { listener ->
                        listener.onClientStatusChange(client, event)
                    }
                }
            }
        }
    }

    /**
     * Unknown uuids are ignored. Kicking the local publisher leaves the room instead of sending a
     * status event; any other client gets STATUS_ONLINE so listeners can pick up its new state.
     */
    private fun kickUser(uuid: String) {
        synchronized(lock) {
            getClient(uuid)?.let { client->
                client.kickFromConference()
                // todo 被踢，退会
                if(client.isPublisher()) {
                    this@AMSDKMemberManager.meetingManager.dispatcherLeaveRoom("103", null, "user has been removed")

                } else {
                    statusListeners.forEach { listener ->
                        listener.onClientStatusChange(client, AMSDKStatusEvent.STATUS_ONLINE)
                    }
                }
            }
        }
    }

    /**
     * Clients are taken out of the map under lock, but listeners are called after the lock is
     * released.
     */
    private fun removeMembers(msgs: List<AMSDKUserMsg>) {
        if(isEmptyList(msgs)) {
            AMSDKLogger.debug(TAG, "remove member failed , user msg list is null")
            return
        }
        val removeClients = mutableListOf<AMSDKInternalMeetingClient>()
        var kicked = false
        synchronized(lock) {
            for(msg in msgs) {
                if(TextUtils.isEmpty(msg.uuid)) {
                    AMSDKLogger.error(TAG, "add member failed, user msg is null")
                    continue
                }
                val client = clientMap.remove(msg.uuid) ?: continue
                removeClients.add(client)
                if(client.isPublisher()) {
                    kicked = true
                    // Once the publisher is among the removed clients the loop stops, so later
                    // messages in the list leave their clients in the map, and listeners get no
                    // EVENT_REMOVE because the room is left instead.
                    break
                }
            }
        }

        if(kicked) {
            this.meetingManager.dispatcherLeaveRoom("105",null, "user has been removed")
        } else {
            // Listeners are called even when no message matched a known client, in which case the
            // list is empty.
            statusListeners.forEach { listener ->
                listener.onClientListChange(removeClients, AMSDKClientListEvent.EVENT_REMOVE)
            }
        }
    }

    /**
     * Returns the created or updated clients in message order; messages with an empty uuid are
     * logged and skipped, so the result can be shorter than the input.
     */
    private fun addMembers(msgs: List<AMSDKUserMsg>): List<AMSDKMeetingClient> {
        val clients = mutableListOf<AMSDKMeetingClient>()
        if(isEmptyList(msgs)) {
            AMSDKLogger.debug(TAG, "add member failed , user msg list is null")
            return clients
        }
        synchronized(lock) {
            for(msg in msgs) {
                if(TextUtils.isEmpty(msg.uuid)) {
                    AMSDKLogger.error(TAG, "add member failed, user msg is null")
                    continue
                }
                clients.add(createOrUpdateMember(msg))
            }
        }
        return clients
    }


    @Synchronized
    fun isMemberInitialized(): Boolean {
        AMSDKLogger.debug(TAG, "check is init userNum:${clientMap.size}")
        return clientMap.size > 0 && initialized
    }

    private fun isEmptyList(list: List<*>?): Boolean {
        return list == null || list.isEmpty()
    }


    /**
     * An existing client only gets its user data replaced and keeps its current, master, ring and
     * stream state. A new one is marked current-user and master from the uuid and ids at creation
     * time, then stored under msg.uuid.
     */
    private fun createOrUpdateMember(msg: AMSDKUserMsg): AMSDKMeetingClient {
        val user = AMSDKUser(
            msg.uuid, msg.displayName, msg.empId, msg.memberType, msg.roomType, msg.screenCode,
            msg.roomId,
            msg.extensionPhone, msg.cellPhone, msg.deptName, msg.deptNameSplit, msg.jobDesc, msg.avatarUrl, msg.originalJsonStr,
            msg.email
        )
        // todo 更新user数据
        val oldClient = getClient(msg.uuid)
        if(oldClient != null) {
            oldClient.updateUser(user)
            return oldClient
        }

        val client = AMSDKMeetingClientImpl(
            meetingManager.hashCode(),
            user,
            isCurrentUser(msg.uuid)
        )
        client.setIsMaster(matchesMeetingUser(user.userId, msg.uuid))

        AMSDKLogger.debug(TAG, "add member ${user}")
        clientMap[msg.uuid] = client
        return client
    }

    fun containsMember(memberUUID: String): Boolean {
        return clientMap.containsKey(memberUUID)
    }

    /**
     * Drops the first seven characters of the feed id to get the uuid; a feed id shorter than
     * seven characters makes substring throw StringIndexOutOfBoundsException.
     */
    fun getClientByFeedId(feedId: String): AMSDKInternalMeetingClient? {
        val userId = feedId.substring(7)
        return getClient(userId)
    }

    /**
     * Returns an empty string for an empty feed id; any other id shorter than seven characters
     * still throws from substring.
     */
    fun extractUuidFromFeedId(feedId:String): String {
        return if(TextUtils.isEmpty(feedId)) {
            ""
        } else feedId.substring(7)
    }

    /**
     * True only for a known client whose room type is exactly "mcu"; empty or unknown uuids give
     * false.
     */
    fun isMcuRoom(uuid: String?): Boolean {
        if(TextUtils.isEmpty(uuid)) {
            return false
        }
        val client = getClient(uuid)
        return client != null && client.getRoomType() == "mcu"
    }

    /**
     * TextUtils.equals is null-safe, so a null currentUuid matches a null userID.
     */
    fun isCurrentUser(userID: String?): Boolean {
        return TextUtils.equals(currentUuid, userID)
    }

    fun getCurrentUuid(): String? {
        return currentUuid
    }

    /**
     * Returns a new list each call, so callers can hold or change it without touching clientMap.
     */
    fun getAllClients(): List<AMSDKMeetingClient> {
        val listCopy = ArrayList<AMSDKMeetingClient>()
        val clients = ArrayList(clientMap.values)
        listCopy.addAll(clients)

        return listCopy
    }

    /**
     * Filters a copy of the map values taken at call time; clients that change state later are not
     * reflected in the returned list.
     */
    fun getOnlineClients(): List<AMSDKMeetingClient> {
        val listCopy = ArrayList<AMSDKMeetingClient>()
        val clients = ArrayList<AMSDKInternalMeetingClient>(clientMap.values)
        val onlineClients = clients.filter {
            it.isOnline()
        }
        listCopy += onlineClients

        return listCopy
    }

    fun getClient(uuid: String?): AMSDKInternalMeetingClient? {
        if(uuid == null) {
            return null
        }
        return clientMap[uuid]
    }

    /**
     * The client is looked up once on entry, so for type 0 bindMediaStream gets the client that
     * existed before applyDeviceOnline ran; callers must put a client into clientMap before
     * sending its messages. Unknown types are ignored.
     */
    fun onDeviceMessage(
        message: AMSDKDeviceMsg,
        stream: AMRTCMediaStream?,
        isNotify: Boolean = true,
    ) {
        val client = getClient(message.uuid)

        AMSDKLogger.debug(TAG, "onDeviceMsg ${AMSDKDeviceMsg.typeName(message.msgType)} ${client?.getName()} uuid:${message.uuid} mediaStream null(${stream == null})")
        when (message.msgType) {
            // 设备上线
            0 -> {
                this.applyDeviceOnline(message, isNotify)
                if(stream != null) {
                    this.bindMediaStream(client, stream)
                }
            }
            // 设备下线
            1 -> {
                // A publisher's device-offline message is dropped entirely, so the local client
                // never loses its devices or stream this way.
                if(client?.isPublisher() == true) {
                    AMSDKLogger.warn(TAG, "skip publisher offline event")
                    return
                }
                // 屏幕共享对象不会因为设备下线需要删除
                if(AMSDKMeetingDevice.isScreenStream(stream?.streamId)) {
                    // A screen-share stream stays in the map and keeps its stream; only its device
                    // state is updated and, with isNotify, reported as STATUS_ONLINE.
                    this.updateUserDevice(message, AMSDKStatusEvent.STATUS_ONLINE, isNotify)
                } else {
                    removeUserDevice(message)
                    client?.setMediaStream(null)
                }
            }
            // 音频状态
            2 -> {
                this.updateUserDevice(message, AMSDKStatusEvent.STATUS_AUDIO, isNotify)
            }
            // 视频状态
            3 -> {
                this.updateUserDevice(message, AMSDKStatusEvent.STATUS_VIDEO, isNotify)
            }
            // 说话状态
            4 -> {
                this.updateUserDevice(message, AMSDKStatusEvent.STATUS_TALKING, isNotify)
            }
            // 媒体流就绪
            5 -> {
                // 用户设备状态变化
                this.updateUserDevice(message, AMSDKStatusEvent.STATUS_STREAM_READY, isNotify)
                AMSDKLogger.debug(TAG, "setMediaStream: ${message.uuid}")
                // Called even when stream is null, which clears the stream of a non-publisher
                // client but leaves a publisher's alone.
                this.bindMediaStream(client, stream)
            }
            // 振铃
            6 -> {
                this.updateUserDevice(message, AMSDKStatusEvent.STATUS_RINGING, isNotify)
            }
            // 网络状态
            7 -> {
                // Weak network is reported to the monitor as well as to listeners; other network
                // states only reach listeners.
                if(message.netStatus == AMSDKNetworkStatus.WEAK) {
                    AMSDKMonitor.logEvent(
                        "conference",
                        "weakNet",
                        mapOf(
                            "level" to "info",
                            "eventUserName" to client?.getName(),
                            "eventUserUuid" to client?.getUuid(),
                            "netStatus" to message.netStatus.toString(),
                            "networkQuality" to message.networkQuality.ordinal.toString()
                        )
                    )
                }
                this.updateUserDevice(message, AMSDKStatusEvent.STATUS_NETWORK_QUALITY, isNotify)
            }
            else -> {}
        }
    }

    /**
     * A publisher's stream is only ever replaced, never set to null; other clients take whatever
     * is passed, null included.
     */
    private fun bindMediaStream(client: AMSDKInternalMeetingClient?, stream: AMRTCMediaStream?) {
        if(client?.isPublisher() == true) {
            // 发布者的媒体流不置空
            if(stream != null) {
                client.setMediaStream(stream)
            }
        } else {
            client?.setMediaStream(stream)
        }
    }

    /**
     * Stream clients are keyed by streamId and created before the two simulated messages, because
     * onDeviceMessage looks the client up on entry. The online message is sent first and the
     * stream-ready message second, so the client is online before its stream is bound. An existing
     * client is reused and still receives both messages.
     */
    fun addStreamClient(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        var client = getClient(mediaStream.streamId)
        if(client == null) {
            client = AMSDKMeetingClientImpl(
                meetingManager.hashCode(),
                mediaStream,
                isCurrentUser(mediaStream.streamId),
                true,
                false
            )
            clientMap[mediaStream.streamId] = client

        }
        // 模拟接收一个device online和stream ready消息
        this.onDeviceMessage(AMSDKDeviceMsg(0,
            2, true,
            null, mediaStream.streamId, false, false, false, false, false,
            AMSDKMeetingClient.getDefaultNetworkQuality(), AMSDKNetworkStatus.NORMAL, false, false
        ),mediaStream)

        this.onDeviceMessage(AMSDKDeviceMsg(5,
            2, true,
            null, mediaStream.streamId, false, false, true, false, false,
            AMSDKMeetingClient.getDefaultNetworkQuality(), AMSDKNetworkStatus.NORMAL, false, false
        ),mediaStream)

        return client
    }

    /**
     * Listeners get STATUS_ONLINE for a client already removed from the map, so getClient on its
     * uuid returns null during the callback.
     */
    fun removeStreamClient(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        val client = clientMap.remove(mediaStream.streamId)
        client?.apply {
            this@AMSDKMemberManager.statusListeners.forEach { listener ->
                listener.onClientStatusChange(this, AMSDKStatusEvent.STATUS_ONLINE)
            }
        }

        return client
    }

    /**
     * The stream is cleared and listeners are told before the client leaves the map, so during the
     * callback getClient still finds it. Unknown stream ids return null and leave screenShareUuid
     * unchanged.
     */
    fun onScreenShareStop(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        val client = getClient(mediaStream.streamId)
        if(client != null) {
            AMSDKLogger.debug(TAG, "AMRTCMediaStream onScreenShareStop removeRenderView")
            screenShareUuid = null
            client.setMediaStream(null)
            statusListeners.forEach {
                it.onClientStatusChange(client, AMSDKStatusEvent.STATUS_ONLINE)
            }

            clientMap.remove(client.getUuid())
        }

        return client
    }

    /**
     * Looks up the sharing member by the stream id minus its seven-character prefix, which throws
     * for shorter ids. A new screen-share client copies the member's user data, is stored under
     * the full stream id and is announced with STATUS_ONLINE. An existing client gets the new
     * stream and the screen-share flag before being announced again.
     */
    fun onScreenShareStart(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        val feedId: String = mediaStream.streamId
        val source = getClientByFeedId(feedId)
        val isPublisher = source?.isPublisher() ?: false
        var client: AMSDKInternalMeetingClient? = getClient(mediaStream.streamId)
        screenShareUuid = mediaStream.streamId
        if(client == null) {
            client = AMSDKMeetingClientImpl(
                meetingManager.hashCode(),
                mediaStream,
                isPublisher,
                false,
                true
            )
            val user: AMSDKUser? = source?.getUser()
            if(user != null) {
                client.updateUser(user)
            }
            // The member's master flag is recalculated from its own user id and uuid while the
            // share client is created.
            source?.setIsMaster(matchesMeetingUser(user?.userId, source.getUuid()))

            clientMap.put(mediaStream.streamId, client)
            statusListeners.forEach {
                it.onClientStatusChange(client as AMSDKMeetingClientImpl, AMSDKStatusEvent.STATUS_ONLINE)
            }
            client.setScreenShare(true)
        } else {
            client.setScreenShare(true)
            client.setMediaStream(mediaStream)
            statusListeners.forEach {
                it.onClientStatusChange(client as AMSDKMeetingClient, AMSDKStatusEvent.STATUS_ONLINE)
            }
        }

        return client
    }

    /**
     * Main entry for server member events; constants are in MemberEventType and unknown types are
     * ignored.
     */
    fun dispatchMemberEvent(eventType: Int, msgs: List<AMSDKUserMsg>) {
        when(eventType) {
            AMSDKMemberManager.MemberEventType.TYPE_INIT_MEMBER -> {
                // Initial members are loaded only while the map is empty or initialization has not
                // yet happened, and listeners are not told here; TYPE_SYNC_MEMBER sends them the
                // list.
                if(!isMemberInitialized()) {
                    this.addMembers(msgs)
                    this.initialized = true
                    AMSDKLogger.debug(TAG, "membermanager init")
                }
            }

            AMSDKMemberManager.MemberEventType.TYPE_KICKOUT -> {
                msgs.forEach {
                    kickUser(it.uuid)
                }

            }

            AMSDKMemberManager.MemberEventType.TYPE_ADD_MEMBER -> {
                AMSDKLogger.debug(TAG, "ADD_MEMBER $msgs")
                // EVENT_ADD carries both new and updated clients and is sent only when at least
                // one message had a uuid.
                val clients = this.addMembers(msgs)
                if(clients.isNotEmpty()) {
                    statusListeners.forEach {
                        it.onClientListChange(clients, AMSDKClientListEvent.EVENT_ADD)
                    }
                }
            }

            AMSDKMemberManager.MemberEventType.TYPE_REMOVE_MEMBER -> {
                this.removeMembers(msgs)
            }

            // Only the first message counts, and its newUUID names the new speaker. An unknown
            // uuid returns without clearing the old speaker, and only the new speaker gets a
            // STATUS_MAIN_SPEAKER event.
            AMSDKMemberManager.MemberEventType.TYPE_MAIN_SPEAKER -> {
                if(msgs.isNotEmpty()) {
                    val firstMsg = msgs.first()
                    val newClient = this.getClient(firstMsg.newUUID) ?: return
                    if(mainSpeakerClient != null) {
                        mainSpeakerClient?.setMainSpeaker(false)
                    }
                    newClient.setMainSpeaker(true)
                    mainSpeakerClient = newClient
                    statusListeners.forEach {
                        it.onClientStatusChange(newClient, AMSDKStatusEvent.STATUS_MAIN_SPEAKER)
                    }
                }
            }

            AMSDKMemberManager.MemberEventType.TYPE_RINGING -> {
                for(msg in msgs) {
                    this.handleRinging(msg)
                }
            }

            AMSDKMemberManager.MemberEventType.TYPE_SYNC_MEMBER -> {
                statusListeners.forEach {
                    // getAllClients runs once per listener, so each listener gets its own snapshot
                    // and onlineUserTracker can count from it.
                    it.onClientListChange(this.getAllClients(),AMSDKClientListEvent.EVENT_INIT)
                }
            }

            // The uuids are checked against the map outside lock and the new clients are added
            // without any listener notification.
            AMSDKMemberManager.MemberEventType.TYPE_CHECK_AND_ADD_MEMBER -> {
                val adds = mutableListOf<AMSDKUserMsg>()
                msgs.forEach { msg ->
                    if(!this.clientMap.containsKey(msg.uuid)) {
                        adds.add(msg)
                    }
                }
                if(adds.isNotEmpty()) {
                    AMSDKLogger.debug(TAG, "check and add member list, $adds")
                    this.addMembers(adds)
                }
            }
            else -> {}
        }
    }

    /**
     * When the ring begins, startRinging has already sent STATUS_RINGING, so listeners get that
     * event twice. A false flag only drops the timeout entry and sets the flag. Unknown uuids are
     * ignored.
     */
    private fun handleRinging(msg: AMSDKUserMsg) {
        synchronized(lock) {
            val client = getClient(msg.uuid)
            if(client == null) {
                return
            }

            if(msg.ringing) {
                // Ringing is restarted when there is no pending timeout entry or the client is not
                // marked as ringing, so a repeated ringing message for a client already ringing
                // does not reset its start time.
                if(!checkRingingItems.containsKey(msg.uuid) || !client.isRinging()) {
                    this.startRinging(client)
                }
            } else {
                checkRingingItems.remove(client.getUuid())
            }
            client.setIsRing(msg.ringing)
            statusListeners.forEach {
                it.onClientStatusChange(client, AMSDKStatusEvent.STATUS_RINGING)
            }
        }
    }

    fun getCurrentClient(): AMSDKMeetingClient? {
        return getClient(getCurrentUuid())
    }

    /**
     * Integer codes accepted by dispatchMemberEvent and by the ringing timeout handler.
     */
    class MemberEventType {
        companion object {
            const val TYPE_INIT_MEMBER = 0 // 初始化会议成员
            const val TYPE_KICKOUT = 1 // 踢人
            const val TYPE_ADD_MEMBER = 2 // 新增会议成员
            const val TYPE_REMOVE_MEMBER = 3 // 移除会议成员
            const val TYPE_MAIN_SPEAKER = 4 // 变更当前会议主讲
            const val TYPE_RINGING = 5 // 播铃或者取消播铃
            const val TYPE_SYNC_MEMBER = 6 // 同步会议成员阶段
            const val TYPE_CHECK_AND_ADD_MEMBER = 7 // 如果不存在进行添加
        }
    }

    /**
     * The ring flag is set before listeners are called so they read it as true. Every call records
     * a new start time and posts another timeout message, even for a client already in
     * checkRingingItems.
     */
    fun startRinging(targetClient: AMSDKInternalMeetingClient) {
        targetClient.setIsRing(true)
        synchronized(lock) {
            statusListeners.forEach {
                it.onClientStatusChange(targetClient, AMSDKStatusEvent.STATUS_RINGING)
            }
        }

        checkRingingItems[targetClient.getUuid()] = System.currentTimeMillis()
        checkHandler.sendEmptyMessageDelayed(101, 60 * 1000L)
    }

    /**
     * Does nothing for a client not marked as ringing. Any pending timeout message stays queued,
     * but with the entry removed its scan no longer finds this client.
     */
    fun stopRinging(targetClient: AMSDKInternalMeetingClient) {
        if(!targetClient.isRinging()) {
            return
        }

        targetClient.setIsRing(false)
        synchronized(lock) {
            statusListeners.forEach {
                it.onClientStatusChange(targetClient, AMSDKStatusEvent.STATUS_RINGING)
            }
        }

        checkRingingItems.remove(targetClient.getUuid())
    }

    /**
     * Counts online clients of user and meeting-room type, keeping onlineCount equal to the size
     * of onlineUuids, and reports the count to an optional listener.
     */
    private class OnlineUserTracker : AMSDKClientStatusChangeListener {
        private var listener: OnlineUserChangeListener? = null
        private var onlineCount = 0
        private val onlineUuids: MutableList<String> = ArrayList()

        override fun onClientListChange(
            list: List<AMSDKMeetingClient>,
            event: AMSDKClientListEvent
        ) {
            when(event) {
                // The initial list is counted without a callback; the listener hears the count
                // only on a later change or when it is set.
                AMSDKClientListEvent.EVENT_INIT -> {
                    list.forEach { client ->
                        if(client.isOnline()) {
                            updateOnlineState(client, false)
                        }
                    }
                }

                // Only uuids already being counted are removed, and the listener is called once
                // per list, only when the count dropped.
                AMSDKClientListEvent.EVENT_REMOVE -> {
                    var changed = false
                    list.forEach { client ->
                        if(onlineUuids.remove(client.getUuid())) {
                            --onlineCount
                            changed = true
                        }
                    }
                    if(changed) {
                        listener?.onOnlineUserChanged(onlineCount)
                    }
                }

                else -> {}
            }
        }

        override fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
            when(event) {
                AMSDKStatusEvent.STATUS_ONLINE -> {
                    updateOnlineState(client, true)
                }

                else -> {}
            }
        }

        /**
         * The contains check stops a client from being counted twice when it reports online again.
         * With refresh true the listener hears the count even if it did not change.
         */
        private fun updateOnlineState(client: AMSDKMeetingClient, refresh: Boolean) {
            if(client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM || client.getClientType() == AMSDKClientType.TYPE_USER) {
                if(client.isOnline()) {
                    if(!onlineUuids.contains(client.getUuid())) {
                        onlineUuids.add(client.getUuid())
                        ++onlineCount
                    }
                } else {
                    if(onlineUuids.remove(client.getUuid())) {
                        --onlineCount
                    }
                }

                if(refresh) {
                    listener?.onOnlineUserChanged(onlineCount)
                }
            }
        }

        /**
         * A newly set listener is given the current count at once unless it is zero, so it need
         * not wait for the next change.
         */
        fun setListener(change: OnlineUserChangeListener?) {
            listener = change
            if(onlineCount != 0) {
                listener?.onOnlineUserChanged(onlineCount)
            }
        }
    }

    companion object {
        private const val TAG = "AMSDKMemberManager"
    }
}
