// Stand-in for the app's cloud functions (not a library): Gemini text (whole and streamed, with
// grounding when search is asked), Gemini and Imagen images, OpenRouter chat, EachLabs predict and
// speech. Every answer is computed from its request.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

object CloudFunctionRoutes {

    fun install(server: StubServer) {
        server.route("/gemini/generate") { ex ->
            StubServer.sendJson(ex, 200, geminiReply(StubServer.readJson(ex), server).single())
        }
        server.route("/gemini/stream") { ex ->
            StubServer.sendEvents(ex, geminiReply(StubServer.readJson(ex), server).map { StubServer.gson.toJson(it) })
        }
        server.route("/gemini/image") { ex ->
            val request = StubServer.readJson(ex).obj("request")
            val parts = request.arr("contents").lastOrNull()?.asJsonObject?.arr("parts") ?: JsonArray()
            val prompt = parts.mapNotNull { it.asJsonObject.str("text") }.joinToString(" ")
            val images = parts.mapNotNull { it.asJsonObject.obj("inlineData").str("data") }
            val png = if (images.isNotEmpty()) editImage(images.first(), prompt)
            else drawImage(prompt, request.obj("generationConfig").obj("imageConfig").str("aspectRatio") ?: "1:1")
            val replyParts = JsonArray().apply {
                add(JsonObject().apply { addProperty("text", "Here is the image for: $prompt") })
                add(JsonObject().apply { add("inlineData", inlineData("image/png", png)) })
            }
            StubServer.sendJson(ex, 200, candidates(content("model", replyParts), null))
        }
        server.route("/gemini/imagen") { ex ->
            val body = StubServer.readJson(ex).obj("prompt")
            val prompt = body.arr("instances").firstOrNull()?.asJsonObject?.str("prompt") ?: ""
            val png = drawImage(prompt, body.obj("parameters").str("aspectRatio") ?: "1:1")
            StubServer.sendJson(ex, 200, JsonObject().apply {
                add("predictions", JsonArray().apply { add(JsonObject().apply {
                    addProperty("bytesBase64Encoded", base64(png)); addProperty("mimeType", "image/png") }) })
            })
        }
        server.route("/openrouter/chat") { ex ->
            val body = StubServer.readJson(ex)
            val model = body.str("model") ?: ""
            val prompt = lastUserText(body.arr("messages"))
            val content: JsonElement = if (model.contains("image")) JsonArray().apply {
                add(JsonObject().apply { addProperty("type", "text"); addProperty("text", "Here is the image for: $prompt") })
                add(JsonObject().apply {
                    addProperty("type", "image_url")
                    add("image_url", JsonObject().apply { addProperty("url", "data:image/png;base64," + base64(drawImage(prompt, "1:1"))) })
                })
            } else com.google.gson.JsonPrimitive(reply(prompt, 0, model))
            StubServer.sendJson(ex, 200, JsonObject().apply {
                addProperty("id", "gen-" + Integer.toHexString(prompt.hashCode()))
                add("choices", JsonArray().apply { add(JsonObject().apply {
                    addProperty("index", 0)
                    add("message", JsonObject().apply { addProperty("role", "assistant"); add("content", content) })
                }) })
            })
        }
        server.route("/openrouter/stream") { ex ->
            val body = StubServer.readJson(ex)
            val events = chunks(reply(lastUserText(body.arr("messages")), 0, body.str("model") ?: "")).map { piece ->
                StubServer.gson.toJson(JsonObject().apply {
                    add("choices", JsonArray().apply { add(JsonObject().apply {
                        addProperty("index", 0)
                        add("delta", JsonObject().apply { addProperty("content", piece) })
                    }) })
                })
            }
            // OpenRouter sends finish_reason on its last chunk before [DONE]; no chunk has one
            // here, so only [DONE] marks the end.
            StubServer.sendEvents(ex, events + "[DONE]")
        }
        server.route("/eachlabs/predict") { ex ->
            val body = StubServer.readJson(ex)
            val input = body.obj("input")
            val prompt = input.str("prompt") ?: ""
            val original = input.str("originalImage")
            val ratio = input.str("aspectRatio")
            val output = when {
                original != null -> server.serveFile(editImage(original, prompt), "image/png", "png")
                ratio != null -> server.serveFile(drawImage(prompt, ratio), "image/png", "png")
                else -> reply(prompt, 0, body.str("model") ?: "")
            }
            StubServer.sendJson(ex, 200, mapOf("status" to "success", "output" to output))
        }
        server.route("/tts/synthesize") { ex ->
            val body = StubServer.readJson(ex)
            val wav = speech(body.str("text") ?: "", body.num("speakingRate") ?: 1.0, body.num("pitch") ?: 0.0)
            StubServer.sendJson(ex, 200, mapOf("audioContent" to base64(wav), "mimeType" to "audio/wav"))
        }
        server.route("/sources/") { ex ->
            val query = ex.requestURI.query?.substringAfter("q=")?.let { java.net.URLDecoder.decode(it, "UTF-8") } ?: ""
            val page = "<html><body><h1>${ex.requestURI.path.substringAfterLast('/')}</h1><p>About: $query</p></body></html>"
            StubServer.send(ex, 200, "text/html; charset=utf-8", page.toByteArray())
        }
    }

    /** The reply to a Gemini text call: one body, split into chunks for the stream. */
    private fun geminiReply(body: JsonObject, server: StubServer): List<JsonObject> {
        val request = body.obj("geminiRequest")
        val model = body.str("model") ?: ""
        val last = request.arr("contents").lastOrNull { it.asJsonObject.str("role") == "user" }?.asJsonObject?.arr("parts") ?: JsonArray()
        val text = last.mapNotNull { it.asJsonObject.str("text") }.joinToString(" ")
        val images = last.count { it.asJsonObject.has("inlineData") }
        val system = request.obj("systemInstruction").arr("parts").joinToString(" ") { it.asJsonObject.str("text") ?: "" }
        val grounded = request.arr("tools").any { it.asJsonObject.has("googleSearch") }
        val answer = when {
            grounded -> "Search results for \"$text\": two sources were found and summarised for you."
            system.contains("[SEARCH]") && Regex("\\b(today|now|latest|current|news|weather|price)\\b", RegexOption.IGNORE_CASE).containsMatchIn(text) ->
                "[SEARCH]$text[/SEARCH]"
            system.contains("[IMAGE]") && Regex("\\b(image|picture|draw|photo|illustration|paint)\\b", RegexOption.IGNORE_CASE).containsMatchIn(text) ->
                "Here is an image for you.\n[IMAGE]$text[/IMAGE]"
            else -> reply(text, images, model)
        }
        val metadata = if (!grounded) null else JsonObject().apply {
            add("webSearchQueries", JsonArray().apply { add(text) })
            // Gemini's chunks link to the pages its search found; these two link to this server's
            // /sources/ route, which echoes the query.
            add("groundingChunks", JsonArray().apply {
                for (n in 1..2) add(JsonObject().apply { add("web", JsonObject().apply {
                    addProperty("uri", "${server.baseUrl}/sources/$n?q=" + URLEncoder.encode(text, "UTF-8"))
                    addProperty("title", "Source $n: $text")
                }) })
            })
        }
        val pieces = if (body.get("isStreaming")?.asBoolean == true) chunks(answer) else listOf(answer)
        // Gemini's own answers carry finishReason and usageMetadata; these candidates have
        // neither.
        return pieces.mapIndexed { i, piece ->
            candidates(content("model", JsonArray().apply { add(JsonObject().apply { addProperty("text", piece) }) }),
                metadata.takeIf { i == pieces.lastIndex })
        }
    }

    /** A reply built from the request's own text. */
    fun reply(text: String, images: Int, model: String): String {
        val words = text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val seen = if (images > 0) " and $images image(s)" else ""
        return "You wrote \"${text.trim()}\"$seen. That is ${words.size} word(s); " +
            "backwards it reads \"${words.reversed().joinToString(" ")}\". (answered by ${model.ifEmpty { "the stand-in" }})"
    }

    /** Splits [text] into pieces of three words that join back into it. */
    fun chunks(text: String): List<String> =
        Regex("\\s*\\S+\\s*").findAll(text).map { it.value }.chunked(3) { it.joinToString("") }.toList().ifEmpty { listOf(text) }

    private fun lastUserText(messages: JsonArray): String {
        val content = messages.lastOrNull { it.asJsonObject.str("role") == "user" }?.asJsonObject?.get("content") ?: return ""
        return if (content.isJsonArray) content.asJsonArray.mapNotNull { it.asJsonObject.str("text") }.joinToString(" ")
        else content.asString
    }

    /** A PNG of the asked aspect ratio (long side 512) whose colours come from the prompt. */
    fun drawImage(prompt: String, aspectRatio: String): ByteArray {
        val (w, h) = aspectRatio.split(":").mapNotNull { it.trim().toIntOrNull() }.takeIf { it.size == 2 && it.all { v -> v > 0 } } ?: listOf(1, 1)
        val width = if (w >= h) 512 else 512 * w / h
        val height = if (h >= w) 512 else 512 * h / w
        val seed = prompt.hashCode()
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) {
            val r = (x * 255 / width + seed) and 0xFF
            val g = (y * 255 / height + (seed shr 8)) and 0xFF
            val b = ((x + y) / 8 * 16 + (seed shr 16)) and 0xFF
            image.setRGB(x, y, (r shl 16) or (g shl 8) or b)
        }
        return png(image)
    }

    /** The given image (base64 JPEG or PNG) tinted with a colour that comes from the prompt, same size. */
    fun editImage(base64Image: String, prompt: String): ByteArray {
        val source = ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(base64Image)))
            ?: throw IllegalArgumentException("image could not be read")
        val tint = prompt.hashCode() and 0xFFFFFF
        val image = BufferedImage(source.width, source.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until source.height) for (x in 0 until source.width) {
            val p = source.getRGB(x, y)
            var out = 0
            for (shift in intArrayOf(16, 8, 0)) out = out or ((((p shr shift) and 0xFF) + ((tint shr shift) and 0xFF)) / 2 shl shift)
            image.setRGB(x, y, out)
        }
        return png(image)
    }

    /** A 16 kHz mono WAV as long as the text: 60 ms a character at rate 1, tone raised by pitch. */
    fun speech(text: String, rate: Double, pitch: Double): ByteArray {
        val sampleRate = 16000
        val perChar = (sampleRate * 0.06 / rate.coerceIn(0.25, 4.0)).toInt()
        val samples = ShortArray(perChar * text.length)
        text.forEachIndexed { i, c ->
            if (c.isWhitespace()) return@forEachIndexed
            val freq = 200.0 * 2.0.pow(pitch / 12) * (1 + (c.code % 5) / 20.0)
            for (s in 0 until perChar) {
                val fade = min(1.0, min(s, perChar - s) / 80.0)
                samples[i * perChar + s] = (sin(2 * PI * freq * s / sampleRate) * 9000 * fade).toInt().toShort()
            }
        }
        val out = ByteArrayOutputStream()
        fun int(v: Int, bytes: Int) { for (k in 0 until bytes) out.write((v shr (8 * k)) and 0xFF) }
        out.write("RIFF".toByteArray()); int(36 + samples.size * 2, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(sampleRate, 4); int(sampleRate * 2, 4); int(2, 2); int(16, 2)
        out.write("data".toByteArray()); int(samples.size * 2, 4)
        for (s in samples) int(s.toInt(), 2)
        return out.toByteArray()
    }

    private fun png(image: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    private fun base64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun inlineData(mimeType: String, bytes: ByteArray) = JsonObject().apply {
        addProperty("mimeType", mimeType); addProperty("data", base64(bytes))
    }

    private fun content(role: String, parts: JsonArray) = JsonObject().apply { addProperty("role", role); add("parts", parts) }

    private fun candidates(content: JsonObject, metadata: JsonObject?) = JsonObject().apply {
        add("candidates", JsonArray().apply { add(JsonObject().apply {
            add("content", content); if (metadata != null) add("groundingMetadata", metadata)
        }) })
    }

    private fun JsonObject?.obj(key: String): JsonObject = this?.get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    private fun JsonObject?.arr(key: String): JsonArray = this?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
    private fun JsonObject?.str(key: String): String? = this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject?.num(key: String): Double? = this?.get(key)?.takeIf { it.isJsonPrimitive }?.asDouble
}
