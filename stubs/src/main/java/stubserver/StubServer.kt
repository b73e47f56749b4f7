// Stand-in for the app's servers (not a library): a small HTTP server on loopback that answers
// the routes the app's clients call. Routes are added with route(); each part of the app that
// talks to a server installs its routes in start().
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class StubServer private constructor(private val http: HttpServer) {

    val port: Int get() = http.address.port

    /** Base URL of this server, without a trailing slash. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()

    /** Answers every request whose path starts with [path]; a thrown error becomes a 500. */
    fun route(path: String, handler: (HttpExchange) -> Unit) {
        http.createContext(path) { exchange ->
            try {
                handler(exchange)
            } catch (e: Exception) {
                try { sendJson(exchange, 500, JsonObject().apply { addProperty("error", e.toString()) }) } catch (_: Exception) { }
            } finally {
                exchange.close()
            }
        }
    }

    /** Keeps [bytes] to be fetched with GET and gives the URL they are served under. */
    fun serveFile(bytes: ByteArray, contentType: String, extension: String): String {
        val name = "${UUID.randomUUID()}.$extension"
        files[name] = contentType to bytes
        return "$baseUrl/files/$name"
    }

    fun stop() = http.stop(0)

    private fun installFiles() = route("/files/") { exchange ->
        val file = files[exchange.requestURI.path.removePrefix("/files/")]
        if (file == null) send(exchange, 404, "text/plain", "not found".toByteArray())
        else send(exchange, 200, file.first, file.second)
    }

    companion object {
        val gson = Gson()

        /** Starts the server on loopback at [port] (0 picks a free port). */
        @JvmStatic
        fun start(port: Int): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            val server = StubServer(http)
            server.installFiles()
            CloudFunctionRoutes.install(server)
            DriveRoutes.install(server)
            http.start()
            return server
        }

        private var shared: StubServer? = null

        /** One server for this process on a free port, with the app's base-URL setting pointed at it. */
        @JvmStatic
        @Synchronized
        fun shared(): StubServer =
            (shared ?: start(0).also { shared = it }).also { System.setProperty("gemmy.baseUrl", it.baseUrl) }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8089)
            println("Stand-in server at ${server.baseUrl}")
            Thread.currentThread().join()
        }

        fun readJson(exchange: HttpExchange): JsonObject =
            exchange.requestBody.reader().use { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()

        fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
            exchange.responseHeaders.set("Content-Type", contentType)
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        }

        fun sendJson(exchange: HttpExchange, status: Int, body: Any) =
            send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

        /** Sends each event as one `data:` line, flushed on its own, as a server-sent stream. */
        fun sendEvents(exchange: HttpExchange, events: List<String>) {
            exchange.responseHeaders.set("Content-Type", "text/event-stream")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { out ->
                for (event in events) {
                    out.write("data: $event\n\n".toByteArray())
                    out.flush()
                    Thread.sleep(15)
                }
            }
        }
    }
}
