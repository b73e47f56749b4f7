package com.norrania.gemmy.api.openrouter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.google.gson.GsonBuilder
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.gemini.FirebaseAuthInterceptor
import com.norrania.gemmy.api.gemini.RegionSelector
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import signature.AppIntegrityChecker

class OpenRouterRestClient private constructor(private val context: Context) {
    
    /**
     * The region is chosen once, at construction; because the client is a singleton, it does not
     * change for the life of the process.
     */
    private val baseUrl: String = "${RegionSelector.getBestBaseUrl()}/"
    private val client: OkHttpClient
    private val cloudFunctionService: OpenRouterCloudFunctionService
    private val gson = GsonBuilder().create()
    
    // Store conversation history
    private val conversationHistory = mutableListOf<OpenRouterMessage>()
    
    init {
        // Setup logging interceptor
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // With level NONE nothing is logged; the header redaction only matters if the level is
            // raised.
            level = HttpLoggingInterceptor.Level.NONE
            // Redact Authorization header from logs
            redactHeader("Authorization")
        }
        
        // Setup OkHttp client with authentication interceptor
        client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(FirebaseAuthInterceptor())
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        
        // Build Retrofit instance
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        
        cloudFunctionService = retrofit.create(OpenRouterCloudFunctionService::class.java)
    }
    
    companion object {
        private const val TAG = "OpenRouterRestClient"
        
        @Volatile
        private var instance: OpenRouterRestClient? = null
        
        fun getInstance(context: Context): OpenRouterRestClient {
            return instance ?: synchronized(this) {
                instance ?: OpenRouterRestClient(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
    
    private fun bitmapToBase64(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }
    
    /**
     * Build message content with optional images.
     * Content is either a plain string or a list of content parts.
     * When images are present, the multi-modal format is used:
     * [{"type": "image_url", "image_url": {"url": "data:image/jpeg;base64,..."}}, {"type": "text", "text": "..."}]
     */
    private fun buildMessageContent(text: String, images: List<Bitmap>?): Any {
        // An empty list is treated like null, so the request stays a plain string and never
        // becomes a content array with only a text part.
        if (images == null || images.isEmpty()) {
            // Simple text-only message
            return text
        }
        
        // Multi-modal message with images
        val contentParts = mutableListOf<Map<String, Any>>()
        
        // Add images first
        for (bitmap in images) {
            // Each image is re-encoded as JPEG at quality 85, so any transparency is lost and size
            // depends on the bitmap's dimensions.
            val base64 = bitmapToBase64(bitmap)
            contentParts.add(mapOf(
                "type" to "image_url",
                "image_url" to mapOf(
                    "url" to "data:image/jpeg;base64,$base64"
                )
            ))
        }
        
        // Add the text prompt
        contentParts.add(mapOf(
            "type" to "text",
            "text" to text
        ))
        
        // Image parts come first and the text part is always last, one per call.
        return contentParts
    }
    
    fun clearHistory() {
        conversationHistory.clear()
    }
    
    /**
     * Read on every access, so each call reloads remote config; the fallback is used when the
     * loader returns null or an empty list.
     */
    val textModelName: String
        get() = remoteConfig?.modelName ?: "google/gemini-2.5-flash-lite"
    
    val imageModelName: String
        get() = remoteConfig?.imageModel ?: "openai/gpt-5-image-mini"
    
    /**
     * Load remote config and take its first entry
     */
    private val remoteConfig: RemoteConfig?
        get() = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()
    
    /**
     * Initialize the client with conversation history
     */
    fun initializeWithHistory(messages: List<Pair<String, Boolean>>) {
        // Clear existing history
        conversationHistory.clear()
        
        // Add messages to conversation history
        messages.forEach { (content, isUser) ->
            conversationHistory.add(
                OpenRouterMessage(
                    role = if (isUser) "user" else "assistant",
                    content = content
                )
            )
        }
    }
    
    /**
     * Log current configuration for debugging
     */
    fun logCurrentConfiguration() {
        // Read once so both log lines come from the same config load.
        val config = remoteConfig
        
        Log.i(TAG, "========== OPENROUTER REST CLIENT CONFIGURATION ==========")
        Log.i(TAG, "Text Model: ${config?.modelName ?: "google/gemini-2.5-flash-lite (default)"}")
        Log.i(TAG, "Image Model: ${config?.imageModel ?: "openai/gpt-5-image-mini (default)"}")
        Log.i(TAG, "API Key Source: Cloud Functions (server-side)")
        Log.i(TAG, "Region: ${RegionSelector.getCurrentRegionName()}")
        Log.i(TAG, "===========================================================")
    }
    
    /**
     * The integrity check runs before any history change, so a rejected call leaves the history
     * untouched.
     */
    suspend fun sendMessage(
        text: String,
        images: List<Bitmap>? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Verify app signature
            if (!AppIntegrityChecker.verify(context)) {
                Log.e(TAG, "Signature verification failed")
                return@withContext Result.failure(Exception("App integrity check failed"))
            }
            
            // Create message content (with images if provided)
            val messageContent = buildMessageContent(text, images)
            val newMessage = OpenRouterMessage(role = "user", content = messageContent)
            
            // Add to history before request
            conversationHistory.add(newMessage)
            
            // Read once per request so the logged model and the requested model are the same.
            val modelName = textModelName
            Log.d(TAG, "Sending request to OpenRouter Cloud Function with model: $modelName")
            
            // Create request using conversation history
            val request = OpenRouterCloudFunctionRequest(
                model = modelName,
                messages = conversationHistory.toList(),
                stream = false
            )
            
            // Call the Cloud Function (Retrofit suspend function)
            val response = cloudFunctionService.chatCompletion(request)
            
            // toString() turns non-string content (e.g. a list of parts) into its text form
            // instead of failing.
            val responseText = response.choices?.firstOrNull()?.message?.content?.toString()
            
            if (responseText != null) {
                // Add assistant response to history
                conversationHistory.add(OpenRouterMessage(role = "assistant", content = responseText))
                Log.d(TAG, "Response received: ${responseText.take(100)}...")
                return@withContext Result.success(responseText)
            } else {
                // Thrown so the catch below handles an empty reply the same way as a failed call
                // and removes the pending user message.
                throw Exception("No response text received")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error sending message: ${e.message}", e)
            // Remove the failed user message from history
            if (conversationHistory.isNotEmpty()) {
                // Removes the last entry, which is the user message added above, because the
                // assistant reply is only added on success. This relies on nothing else appending
                // to the shared history in the meantime.
                conversationHistory.removeAt(conversationHistory.size - 1)
            }
            Result.failure(e)
        }
    }
    
    /**
     * The flow is cold: the integrity check, the history update and the request run again on every
     * collection.
     */
    fun streamMessage(
        text: String,
        images: List<Bitmap>? = null
    ): Flow<String> = flow {
        // Verify app signature
        if (!AppIntegrityChecker.verify(context)) {
            Log.e(TAG, "Signature verification failed")
            throw Exception("App integrity check failed")
        }
        
        // Create message content (with images if provided)
        val messageContent = buildMessageContent(text, images)
        val newMessage = OpenRouterMessage(role = "user", content = messageContent)
        
        // Add to history before request
        conversationHistory.add(newMessage)
        
        val modelName = textModelName
        val fullResponse = StringBuilder()
        
        try {
            val request = OpenRouterCloudFunctionRequest(
                model = modelName,
                messages = conversationHistory.toList(),
                stream = true
            )
            
            // Use streaming with ResponseBody
            val responseBody = cloudFunctionService.chatCompletionStream(request)
            
            // Read the response stream line by line (SSE format)
            val reader = BufferedReader(InputStreamReader(responseBody.byteStream()))
            
            try {
                while (true) {
                    // The loop ends only at end of stream; "data: [DONE]" is skipped but does not stop
                    // reading.
                    val line = reader.readLine() ?: break
                    // SSE format: lines start with "data: "
                    if (line.startsWith("data: ") && line != "data: [DONE]") {
                        val jsonData = line.removePrefix("data: ").trim()
                    
                        if (jsonData.isNotBlank()) {
                            // A bad chunk is logged and skipped, so the stream can go on; partial text
                            // that was already emitted stays with the collector.
                            try {
                                val chunk = gson.fromJson(jsonData, OpenRouterStreamChunk::class.java)
                                val text = chunk.choices?.firstOrNull()?.delta?.content
                            
                                if (!text.isNullOrEmpty()) {
                                    fullResponse.append(text)
                                    emit(text)
                                }
                            } catch (e: Exception) {
                                // Some lines may not be valid JSON chunks, skip them
                                Log.w(TAG, "Error parsing stream chunk: ${e.message}")
                            }
                        }
                    }
                }
            
            } finally {
                // Both are closed on every path, including errors and cancellation.
                reader.close()
                responseBody.close()
            }
            
            // Add the full response to history
            if (!fullResponse.isBlank()) {
                conversationHistory.add(OpenRouterMessage(role = "assistant", content = fullResponse.toString()))
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error streaming message: ${e.message}", e)
            // Remove the failed user message from history
            if (conversationHistory.isNotEmpty()) {
                // This also runs when the failure comes after text was already emitted, so the
                // user turn is dropped even though the collector saw part of a reply.
                conversationHistory.removeAt(conversationHistory.size - 1)
            }
            // Rethrown so the collector sees the failure; flowOn keeps upstream work on IO.
            throw e
        }
    }.flowOn(Dispatchers.IO)
    
    /**
     * Edit an existing image based on a text prompt.
     * Image editing is limited here, so a new image is generated from the prompt instead.
     * 
     * @param prompt Text description of how to edit the image
     * @param originalImage The image to edit
     * @param maskImage Optional mask (ignored for OpenRouter)
     * @return Result containing the generated Bitmap
     */
    suspend fun editImage(
        prompt: String,
        originalImage: Bitmap,
        maskImage: Bitmap? = null
    ): Result<Bitmap> = withContext(Dispatchers.IO) {
        try {
            // Verify app signature
            if (!AppIntegrityChecker.verify(context)) {
                Log.e(TAG, "Signature verification failed")
                return@withContext Result.failure(Exception("App integrity check failed"))
            }
            
            Log.d(TAG, "Editing image with OpenRouter Cloud Function, model: $imageModelName")
            
            // Log a warning and generate a new image based on the prompt
            Log.w(TAG, "OpenRouter image editing is limited, generating new image based on prompt")
            
            // The original image and mask are not sent; the result depends on the prompt alone.
            generateImage(prompt)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error editing image: ${e.message}", e)
            Result.failure(e)
        }
    }
    
    
    /**
     * Generate an image from a text prompt using OpenRouter Cloud Functions.
     * 
     * @param prompt Text description of desired image
     * @param size Requested image size like "1024x1024" (only logged)
     * @return Result containing the generated Bitmap
     */
    suspend fun generateImage(prompt: String, size: String = "1024x1024"): Result<Bitmap> = withContext(Dispatchers.IO) {
        try {
            // Verify app signature
            if (!AppIntegrityChecker.verify(context)) {
                Log.e(TAG, "Signature verification failed")
                return@withContext Result.failure(Exception("App integrity check failed"))
            }
            
            // The image request is stateless: it sends only this prompt and does not read or
            // change conversation history.
            val modelName = imageModelName
            Log.d(TAG, "Generating image with OpenRouter Cloud Function, model: $modelName, size: $size")
            
            // Create request
            val request = OpenRouterCloudFunctionRequest(
                model = modelName,
                messages = listOf(OpenRouterMessage(role = "user", content = prompt)),
                stream = false
            )
            
            val response = cloudFunctionService.chatCompletion(request)
            
            // Log full response for debugging
            Log.d(TAG, "OpenRouter full response: id=${response.id}, error=${response.error}, choices=${response.choices?.size ?: 0}")
            
            // Check for API errors first
            response.error?.let { error ->
                val errorMsg = error.message ?: "OpenRouter API error"
                Log.e(TAG, "OpenRouter image generation error: $errorMsg")
                return@withContext Result.failure(Exception(errorMsg))
            }
            
            // Extract response content
            val choice = response.choices?.firstOrNull()
            Log.d(TAG, "OpenRouter choice: message=${choice?.message}, index=${choice?.index}")
            
            val content = choice?.message?.content
            Log.d(TAG, "OpenRouter content type: ${content?.javaClass?.simpleName}, value: $content")
            
            // Null content fails at once; an empty string goes on to the scan and fails at the
            // end.
            if (content == null) {
                Log.e(TAG, "No content in response. Full response: $response")
                return@withContext Result.failure(Exception("No response from image model - content is null"))
            }
            
            // Content can be a String or List<Map<String, Any>> (for multi-modal responses)
            val responseText = when (content) {
                is String -> content
                is List<*> -> {
                    // Extract text from multi-part content
                    content.mapNotNull { item ->
                        when (item) {
                            is Map<*, *> -> {
                                when {
                                    item["type"] == "image_url" -> {
                                        (item["image_url"] as? Map<*, *>)?.get("url")?.toString()
                                    }
                                    item["type"] == "text" -> item["text"]?.toString()
                                    // Lets a part with no "type" but a top-level "url" still yield
                                    // a URL for the regex scan.
                                    item["url"] != null -> item["url"].toString()
                                    else -> item.toString()
                                }
                            }
                            else -> null
                        }
                    }.joinToString(" ")
                }
                else -> content.toString()
            }
            
            Log.d(TAG, "OpenRouter response content string: ${responseText.take(500)}")
            
            // Try to extract a URL from the response
            // Regexes for various URL formats
            val urlPatterns = listOf(
                // Standard image URLs ending with common extensions
                Regex("https?://[^\\s\"'\\]>]+\\.(jpg|jpeg|png|gif|webp)(\\?[^\\s\"'\\]>]*)?", RegexOption.IGNORE_CASE),
                // Replicate delivery URLs
                Regex("https?://replicate\\.delivery/[^\\s\"'\\]>]+", RegexOption.IGNORE_CASE),
                // Generic image generation service URLs
                Regex("https?://[^\\s\"'\\]>]+/generations/[^\\s\"'\\]>]+", RegexOption.IGNORE_CASE),
                // Any HTTP(S) URL as last resort
                Regex("(https?://[^\\s\"'\\]>]+)", RegexOption.IGNORE_CASE)
            )
            
            // Patterns run from most to least specific, and the first URL that decodes to a bitmap
            // wins; if a match fails to download, the next pattern is tried, so the catch-all
            // pattern still gets its turn.
            for (urlRegex in urlPatterns) {
                val urlMatch = urlRegex.find(responseText)
                if (urlMatch != null) {
                    val imageUrl = urlMatch.groupValues[0].trimEnd(')', ']', '"', '\'', '>')
                    Log.d(TAG, "Found potential image URL: $imageUrl")
                    val bitmap = downloadImage(imageUrl)
                    if (bitmap != null) {
                        Log.d(TAG, "Image generated successfully from OpenRouter")
                        return@withContext Result.success(bitmap)
                    }
                }
            }
            
            // Check if response contains base64 image data
            if (responseText.contains("data:image", false) || responseText.length > 1000) {
                // Only the payload after "base64," is captured; group 1 is what gets decoded, and
                // the group stops at the first character outside the base64 alphabet.
                val base64Pattern = Regex("data:image/[^;]+;base64,([A-Za-z0-9+/=]+)")
                val base64Match = base64Pattern.find(responseText)
                if (base64Match != null) {
                    val base64Data = base64Match.groupValues[1]
                    val bitmap = decodeBase64Image(base64Data)
                    if (bitmap != null) {
                        Log.d(TAG, "Image decoded from base64 successfully")
                        return@withContext Result.success(bitmap)
                    }
                }
            }
            
            Log.e(TAG, "Could not extract image from response: ${responseText.take(300)}")
            Result.failure(Exception("Model $modelName response did not contain a valid image URL"))
            
        } catch (error: Exception) {
            Log.e(TAG, "Error generating image: ${error.message}", error)
            Result.failure(error)
        }
    }
    
    /**
     * Decode a base64 encoded image string to Bitmap.
     */
    private fun decodeBase64Image(base64Data: String): Bitmap? {
        return try {
            // DEFAULT decoding also accepts line-wrapped input; decodeByteArray returns null for
            // bytes that are not an image, which is handled as a miss.
            val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        } catch (e: Exception) {
            Log.e(TAG, "Error decoding base64 image: ${e.message}", e)
            null
        }
    }
    
    /**
     * Download an image from a URL and convert to Bitmap
     */
    private fun downloadImage(urlString: String): Bitmap? {
        return try {
            val url = URL(urlString)
            val connection = url.openConnection()
            // Both timeouts are 30000 ms, which is 30 s each; the stream is decoded directly and
            // not closed here.
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            
            // decodeStream returns null for non-image content, so the caller tries the next
            // pattern.
            BitmapFactory.decodeStream(connection.getInputStream())
        } catch (e: Exception) {
            Log.e(TAG, "Error downloading image: ${e.message}", e)
            null
        }
    }
}
