// Stand-in for the Google Drive v3 API (not a library): the routes backup uses, on the local
// server, against an in-memory store. Upload (resumable, as the Drive client sends a file with
// metadata), list (spaces, q "name = '...'", orderBy, pageSize, fields), download
// (alt=media) and delete. Each request needs an OAuth bearer token.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPInputStream
import java.util.concurrent.ConcurrentHashMap

object DriveRoutes {
    private class DriveFile(val id: String, val name: String, val mimeType: String, val parents: List<String>, val modified: Long, val bytes: ByteArray)

    private val files = ConcurrentHashMap<String, DriveFile>()
    private val pendingUploads = ConcurrentHashMap<String, JsonObject>()
    private var lastModified = 0L

    fun install(server: StubServer) {
        server.route("/upload/drive/v3/files") { ex -> if (authorized(ex)) upload(server, ex) }
        server.route("/drive/v3/files") { ex ->
            if (!authorized(ex)) return@route
            val id = ex.requestURI.path.removePrefix("/drive/v3/files").trim('/')
            val query = params(ex)
            // A GET of one file without alt=media gets 405 here, where Drive returns its metadata.
            when {
                ex.requestMethod == "GET" && id.isEmpty() -> list(ex, query)
                ex.requestMethod == "GET" && query["alt"] == "media" -> files[id]?.let { StubServer.send(ex, 200, it.mimeType, it.bytes) } ?: notFound(ex, id)
                ex.requestMethod == "DELETE" -> if (files.remove(id) != null) StubServer.send(ex, 204, "text/plain", ByteArray(0)) else notFound(ex, id)
                else -> StubServer.sendJson(ex, 405, error(405, "methodNotAllowed", ex.requestMethod))
            }
        }
    }

    private fun authorized(ex: HttpExchange): Boolean {
        // Any token passes here; Drive checks it and answers 401 when it is invalid or expired.
        if (ex.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") == true) return true
        StubServer.sendJson(ex, 401, error(401, "authError", "Login Required"))
        return false
    }

    private fun upload(server: StubServer, ex: HttpExchange) {
        val query = params(ex)
        // The Drive client gzips what it sends.
        val body = ex.requestBody.let { if (ex.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it }.readBytes()
        // Only resumable uploads are taken; Drive also takes media and multipart uploads, which
        // get 400 here.
        when (query["uploadType"]) {
            "resumable" -> {
                val session = query["upload_id"]
                if (session == null) {
                    // Start of a session: the metadata now, the bytes in the next request.
                    val id = UUID.randomUUID().toString()
                    pendingUploads[id] = parseJson(body).apply {
                        ex.requestHeaders.getFirst("X-Upload-Content-Type")?.let { addProperty("mimeType", it) }
                    }
                    ex.responseHeaders.set("Location", "${server.baseUrl}/upload/drive/v3/files?uploadType=resumable&upload_id=$id")
                    StubServer.send(ex, 200, "text/plain", ByteArray(0))
                } else {
                    // The file must come whole in this request; Drive also takes Content-Range
                    // chunks, answering 308 until the last.
                    val meta = pendingUploads.remove(session) ?: return notFound(ex, session)
                    StubServer.sendJson(ex, 200, describe(store(meta, body), query["fields"]))
                }
            }
            else -> StubServer.sendJson(ex, 400, error(400, "badRequest", "uploadType ${query["uploadType"]}"))
        }
    }

    @Synchronized
    private fun store(meta: JsonObject, bytes: ByteArray): DriveFile {
        lastModified = maxOf(System.currentTimeMillis(), lastModified + 1)
        val parents = meta.getAsJsonArray("parents")?.map { it.asString } ?: listOf("root")
        val file = DriveFile(
            UUID.randomUUID().toString().replace("-", ""),
            meta.get("name")?.asString ?: "Untitled",
            meta.get("mimeType")?.asString ?: "application/octet-stream",
            parents, lastModified, bytes
        )
        files[file.id] = file
        return file
    }

    private fun list(ex: HttpExchange, query: Map<String, String>) {
        val inAppData = query["spaces"]?.split(",")?.contains("appDataFolder") == true
        // Only a name = '...' clause of q is read and the rest is ignored, unlike Drive, which
        // applies the whole query.
        val name = query["q"]?.let { Regex("name\\s*=\\s*'([^']*)'").find(it)?.groupValues?.get(1) }
        var found = files.values.filter { ("appDataFolder" in it.parents) == inAppData && (name == null || it.name == name) }
        // Files are ordered by their modified time, the one key the app sorts by.
        query["orderBy"]?.let { order -> found = found.sortedBy { it.modified }.let { if (order.endsWith(" desc")) it.reversed() else it } }
        // Without pageSize Drive sends 100 files and a nextPageToken for more; here all matches
        // come back, never a token.
        query["pageSize"]?.toIntOrNull()?.let { found = found.take(it) }
        val fileFields = query["fields"]?.let { Regex("files\\(([^)]*)\\)").find(it)?.groupValues?.get(1) }
        StubServer.sendJson(ex, 200, JsonObject().apply {
            addProperty("kind", "drive#fileList")
            add("files", JsonArray().apply { found.forEach { add(describe(it, fileFields)) } })
        })
    }

    /** The file's resource, cut down to [fields] (comma-separated) when given. */
    private fun describe(file: DriveFile, fields: String?): JsonObject {
        val all = JsonObject().apply {
            addProperty("kind", "drive#file")
            addProperty("id", file.id)
            addProperty("name", file.name)
            addProperty("mimeType", file.mimeType)
            addProperty("size", file.bytes.size.toString())
            addProperty("modifiedTime", rfc3339(file.modified))
            add("parents", JsonArray().apply { file.parents.forEach { add(it) } })
        }
        val wanted = fields?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return all
        return JsonObject().apply { wanted.forEach { key -> all.get(key)?.let { add(key, it) } } }
    }

    private fun rfc3339(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    private fun params(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        } ?: emptyMap()

    private fun parseJson(bytes: ByteArray): JsonObject =
        if (bytes.isEmpty()) JsonObject() else StubServer.gson.fromJson(String(bytes, Charsets.UTF_8), JsonObject::class.java) ?: JsonObject()

    private fun notFound(ex: HttpExchange, id: String) = StubServer.sendJson(ex, 404, error(404, "notFound", "File not found: $id."))

    private fun error(code: Int, reason: String, message: String) = JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("reason", reason); addProperty("message", message) }) })
        })
    }
}
