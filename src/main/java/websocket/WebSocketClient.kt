/*
 * Helper whose three untyped fields, service, tag and extra, change meaning with the methods used:
 * a ConnectivityManager, network monitor and callback for connectivity tracking; a URI, handshake
 * key and extra header map for a WebSocket upgrade request; or a LogWrapper, log tag and message
 * prefix for logging. Each method casts the fields to its own types, so a client must be built
 * with matching values or the casts throw ClassCastException. The connectivity constructor
 * registers a callback at once and shutdown releases it; the companion functions recompute
 * availability and check a server's handshake reply.
 */
package websocket

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import coil.util.i
import com.google.firebase.database.logging.Logger
import com.google.firebase.database.tubesock.WebSocketException
import connectivity.NetworkCallback
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URI
import java.nio.charset.Charset
import logging.LogWrapper
import network.Transport

class WebSocketClient : Transport {
    @JvmField
    var service: Any? = null
    @JvmField
    var tag: Any? = null
    @JvmField
    var extra: Any? = null

    constructor()

    constructor(service: Any?, tag: Any?, extra: Any?) {
        this.service = service
        this.tag = tag
        this.extra = extra
    }

    /**
     * Registers for networks with internet capability immediately; the callback stays registered
     * until shutdown is called on this same object.
     */
    constructor(connectivityManager: ConnectivityManager, networkMonitor: i) {
        this.service = connectivityManager
        this.tag = networkMonitor
        this.extra = NetworkCallback(this, 1)
        connectivityManager.registerNetworkCallback(
            NetworkRequest
                .Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(), (extra as NetworkCallback))
    }

    /**
     * Only works on objects built by the connectivity constructor, since it casts service and
     * extra to those types.
     */
    override fun shutdown() {
        (service as ConnectivityManager).unregisterNetworkCallback((extra as NetworkCallback))
    }

    /**
     * Returns true at the first network reporting internet capability, false when none does or the
     * list is empty.
     */
    override fun hasNetwork(): Boolean {
        val manager = service as ConnectivityManager
        val allNetworks = manager.allNetworks
        for (networkInfo in allNetworks) {
            val capabilities = manager.getNetworkCapabilities(networkInfo)
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true
            }
        }
        return false
    }

    fun buildHandshakeRequest(): ByteArray {
        // extra must hold a non-null map; a null passes this cast but fails the !! further down.
        val headers = extra as HashMap<String, String>?
        val uri = (service as URI)
        var path: String? = uri.getPath()
        // For path /chat, query id=7, host h and port 8080 this yields target /chat?id=7 and Host
        // h:8080; getPort returns -1 when no port is given, leaving Host bare.
        if (uri.getQuery() != null) {
            path += "?" + uri.getQuery()
        }
        var host = uri.getHost()
        if (uri.getPort() != -1) {
            host += ":" + uri.getPort()
        }

        // LinkedHashMap keeps insertion order, so the handshake headers are written first and
        // extra headers follow in their map's iteration order.
        val defaultHeaders: MutableMap<String, String?> = LinkedHashMap()
        defaultHeaders["Host"] = host
        defaultHeaders["Upgrade"] = "websocket"
        defaultHeaders["Connection"] = "Upgrade"
        defaultHeaders["Sec-WebSocket-Version"] = "13"
        defaultHeaders["Sec-WebSocket-Key"] = tag as String?

        // Extra headers never replace the handshake headers above
        for (header in headers!!.keys) {
            if (!defaultHeaders.containsKey(header)) {
                defaultHeaders[header] = headers[header]
            }
        }

        var handshake = "GET $path HTTP/1.1\r\n"
        for (header in defaultHeaders.keys) {
            handshake += "$header: " + defaultHeaders[header] + "\r\n"
        }

        handshake += "\r\n"

        val request = handshake.toByteArray(Charset.defaultCharset())
        val retval = ByteArray(request.size)
        System.arraycopy(request, 0, retval, 0, request.size)

        return retval
    }

    /**
     * Skips all formatting unless the logger's level enables debug; a throwable's stack trace is
     * appended after a newline.
     */
    fun logDebug(str: String?, args: Array<out Any?>, t: Throwable?) {
        if (isDebugEnabled()) {
            var msg = formatMessage(str, *args)
            if (t != null) {
                val writer = StringWriter()
                t.printStackTrace(PrintWriter(writer))
                msg += "\n" + writer.toString()
            }
            val logger = service as LogWrapper?
            logger!!.log(Logger.Level.DEBUG, tag as String?, msg)
        }
    }

    /**
     * t must be non-null and service must hold a LogWrapper, or the !! calls throw.
     */
    fun logError(str: String?, t: Throwable?) {
        val msg = formatMessage(str)
        val writer = StringWriter()
        t!!.printStackTrace(PrintWriter(writer))
        val fullMsg = msg + "\n" + writer.toString()
        val logger = service as LogWrapper?
        logger!!.log(Logger.Level.ERROR, tag as String?, fullMsg)
    }

    fun logWarn(str: String?) {
        val msg = formatMessage(str)
        val logger = service as LogWrapper?
        logger!!.log(Logger.Level.WARN, tag as String?, msg)
    }

    /**
     * Compares enum ordinals, so only levels declared at or before DEBUG enable debug output.
     */
    fun isDebugEnabled(): Boolean {
        val logger = service as LogWrapper?
        val loggerLevel = logger!!.level as Logger.Level
        return (loggerLevel.ordinal <= Logger.Level.DEBUG.ordinal)
    }

    // Prefixes the message with the optional label held in extra
    fun formatMessage(str: String?, vararg args: Any?): String? {
        val prefix = extra as String?
        var msg = str
        // Without args the string is used as is, so % signs are not interpreted; with args, str
        // must be non-null.
        if (args.size > 0) {
            msg = String.format(str!!, *args)
        }
        // With extra set to ws and str open, the result is ws - open.
        return if (prefix == null) msg else "$prefix - $msg"
    }

    companion object {
        /**
         * Recomputes whether any network offers internet access and updates the monitor held in
         * tag under that monitor's lock; with no networks listed the result is false.
         */
        @JvmStatic
        fun updateNetworkAvailability(client: WebSocketClient, network: Network?, available: Boolean) {
            val manager = client.service as ConnectivityManager
            val availableNetworks = manager.allNetworks

            var networkAvailable = false
            for (networkInfo in availableNetworks) {
                // The changed network counts with the given availability
                val isNetworkHasCapability = if (networkInfo == network) available else {
                    val capabilities = (client.service as ConnectivityManager).getNetworkCapabilities(networkInfo)
                    capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }

                if (isNetworkHasCapability) {
                    networkAvailable = true
                    break
                }
            }

            val networkMonitor = client.tag as i
            synchronized(networkMonitor) {
                if (networkMonitor.a.get() != null) {
                    networkMonitor.e = networkAvailable
                } else {
                    networkMonitor.b()
                }
            }
        }

        @JvmStatic
        @Throws(WebSocketException::class)
        fun checkStatusLine(statusLine: String) {
            // For HTTP/1.1 101 Switching Protocols, characters 9 to 11 give 101; a shorter line
            // throws StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
            val status = statusLine.substring(9, 12).toInt()
            if (status == 407) {
                throw WebSocketException("connection failed: proxy authentication not supported")
            } else if (status == 404) {
                throw WebSocketException("connection failed: 404 not found")
            } else if (status != 101) {
                throw WebSocketException("connection failed: unknown status code $status")
            }
        }

        /**
         * An absent header yields null from the map and fails the same check as a wrong value.
         */
        @JvmStatic
        @Throws(WebSocketException::class)
        fun checkHandshakeHeaders(headers: HashMap<String, String>) {
            // Header names must already be lowercased by the caller. The Upgrade value is compared
            // exactly, including case; the Connection value ignores case.
            if ("websocket" != headers["upgrade"]) {
                throw WebSocketException("connection failed: missing header field in server handshake: Upgrade")
            }
            if (!"upgrade".equals(headers["connection"], ignoreCase = true)) {
                throw WebSocketException("connection failed: missing header field in server handshake: Connection")
            }
        }
    }
}
