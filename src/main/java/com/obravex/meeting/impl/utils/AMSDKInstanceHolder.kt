/*
 * Process-wide holder for shared OkHttpClient instances and for weak references to the current and
 * previous AMSDKMeetingManagerImpl. getBaseClient and getDnsClient each build a client lazily
 * through createOkHttpClient. That method sets 10-second timeouts, redirects, retries and a TLS
 * socket factory backed by the platform trust store, and can add a fixed host-to-address DNS map.
 * Assigning meetingManager first moves the manager it held into lastMeetingManager, so the two
 * properties form a two-slot history.
 */
package com.obravex.meeting.impl.utils

import android.text.TextUtils
import com.obravex.meeting.impl.AMSDKMeetingManagerImpl
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.reflect.KProperty

internal object AMSDKInstanceHolder {
    private var dnsClient: OkHttpClient? = null
    private var baseClient: OkHttpClient? = null
    /**
     * Because it is delegated to MeetingManagerRef, only a weak reference is kept, so the value
     * reads null once the manager is garbage-collected.
     */
    var meetingManager: AMSDKMeetingManagerImpl? by MeetingManagerRef()
    var lastMeetingManager: AMSDKMeetingManagerImpl? by LastMeetingManagerRef()

    @JvmStatic
    fun findManagerByHashCode(hashCode: Int): AMSDKMeetingManagerImpl? {
        // The current slot is compared first, so it wins when both slots hash alike; a null slot
        // hashes to 0 in Kotlin.
        return when (hashCode) {
            meetingManager.hashCode() -> meetingManager
             lastMeetingManager.hashCode() -> lastMeetingManager
            else -> null
        }
    }

    /**
     * The client is built once. usePre only matters on the first call, and an existing
     * baseClient's settings are carried over via newBuilder.
     */
    fun getDnsClient(usePre: Boolean): OkHttpClient? {
        if (dnsClient == null) {
            dnsClient = createOkHttpClient(usePre, baseClient)
        }
        return dnsClient
    }

    /**
     * Returns an existing base client first, then the DNS client, and builds a plain client only
     * when neither exists.
     */
    fun getBaseClient(): OkHttpClient? {
        if (baseClient != null) {
            return baseClient
        }
        if (dnsClient != null) {
            return dnsClient
        }
        if (baseClient == null) {
            baseClient = createOkHttpClient()
        }
        return baseClient
    }

    private fun createOkHttpClient(usePre: Boolean = false, client: OkHttpClient? = null): OkHttpClient {

        // Use the platform's default trust manager to validate certificate chains
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing a null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers = trustManagerFactory.trustManagers

        // Building from client.newBuilder() inherits that client's configuration and, in OkHttp,
        // shares its connection pool and dispatcher.
        val okHttpClient = client?.newBuilder() ?: OkHttpClient.Builder()
        if (usePre) {
            // These overrides apply only when usePre is true; HostOverrideDns sends any host not
            // in the map to system DNS.
            val dnsMap = mapOf(
                "portal.example" to "203.0.113.10",
                "media.example" to "203.0.113.20",
                "gateway.example" to "203.0.113.10",
                 "control.example" to "203.0.113.10"

            )
            okHttpClient.dns(HostOverrideDns(dnsMap))
        }
        // If SSLContext setup throws GeneralSecurityException, the factory stays null, and the !!
        // below throws, so no client is built.
        var sslSocketFactory: SSLSocketFactory? = null
        try {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, SecureRandom())
            sslSocketFactory = sslContext.socketFactory
        } catch (e: GeneralSecurityException) {
        }
         // The same trust managers given to the SSLContext are handed to OkHttp, the first one
         // cast to X509TrustManager, so certificate checks match the socket factory.
         okHttpClient.connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
             .followRedirects(true)
             .retryOnConnectionFailure(true)
             .sslSocketFactory(sslSocketFactory!!, trustManagers[0] as X509TrustManager)
        return   okHttpClient.build()
    }

    /**
     * Backs meetingManager with a WeakReference, so this holder never keeps a manager alive.
     */
    private class MeetingManagerRef {
        private var ref: WeakReference<AMSDKMeetingManagerImpl>? = null
        operator fun getValue(holder: AMSDKInstanceHolder, property: KProperty<*>): AMSDKMeetingManagerImpl? {
            return ref?.get()
        }

        operator fun setValue(
            holder: AMSDKInstanceHolder,
            property: KProperty<*>,
            impl: AMSDKMeetingManagerImpl?
        ) {
            // Example: setting A and then B leaves meetingManager=B and lastMeetingManager=A.
            // Setting null next makes last=B, and setting null again clears last.
            lastMeetingManager = ref?.get()

            ref = if (impl == null) {
                null
            } else {
                WeakReference(impl)
            }
        }
    }

    /**
     * A plain weak slot: assigning to it has no side effects.
     */
    private class LastMeetingManagerRef {
        private var ref: WeakReference<AMSDKMeetingManagerImpl>? = null

        operator fun getValue(holder: AMSDKInstanceHolder, property: KProperty<*>): AMSDKMeetingManagerImpl? {
            return ref?.get()
        }

        operator fun setValue(
            holder: AMSDKInstanceHolder,
            property: KProperty<*>,
            impl: AMSDKMeetingManagerImpl?
        ) {
            ref = if (impl == null) {
                null
            } else {
                WeakReference(impl)
            }
        }
    }

    private class HostOverrideDns(private val map: Map<String, String>) : Dns {
        /**
         * A mapped value is passed to InetAddress.getAllByName, which parses an IP literal without
         * a lookup. Unmapped or empty entries fall back to Dns.SYSTEM.
         */
        override fun lookup(hostname: String): MutableList<InetAddress> {
            val host = map[hostname]
            return if (!TextUtils.isEmpty(host))
                InetAddress.getAllByName(host).toList().toMutableList() else
                Dns.SYSTEM.lookup(hostname)
        }
    }
}
