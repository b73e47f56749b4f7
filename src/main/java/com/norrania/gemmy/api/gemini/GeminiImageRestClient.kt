package com.norrania.gemmy.api.gemini

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log

import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader

import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import signature.AppIntegrityChecker

/**
 * REST client for Gemini and Imagen image generation/editing
 *
 * Sends requests through a regional Cloud Function service.
 *
 * Supports configurable image generation models from remote config:
 * - Gemini models - uses Gemini endpoint
 * - Imagen models - uses Imagen endpoint
 *
 * Image editing and generation use the same configured model.
 */
class GeminiImageRestClient private constructor(private val context: Context) {

    // Regional Cloud Function base URL
    private val baseUrl: String = RegionSelector.getBestBaseUrl() + "/"

    private val cloudFunctionService: GeminiImageCloudFunctionService

    init {
        // With level NONE nothing is logged, so the redactions only take effect if the level is
        // later raised; keep them so keys and tokens stay out of logs.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // Disable request/response logging
            level = HttpLoggingInterceptor.Level.NONE
            redactHeader("x-goog-api-key")
            redactHeader("Authorization")
        }

        // FirebaseAuthInterceptor is added before the logging interceptor, so any header it adds
        // is already present when logging runs. The 120-second timeouts allow for slow image
        // generation; a shorter read timeout can fail requests that would have finished.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(FirebaseAuthInterceptor())
            .addInterceptor(loggingInterceptor)
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Create cloud function service
        cloudFunctionService = retrofit.create(GeminiImageCloudFunctionService::class.java)
    }

    companion object {
        private const val TAG = "GeminiImageRestClient"

        @Volatile
        private var INSTANCE: GeminiImageRestClient? = null

        fun getInstance(context: Context): GeminiImageRestClient {
            return INSTANCE ?: synchronized(this) {
                // Holding the application context, not the caller's, keeps the singleton from
                // pinning an Activity. The second null check under the lock stops two threads that
                // both saw null from building two clients.
                INSTANCE ?: GeminiImageRestClient(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Convert Bitmap to Base64 string
     */
    private fun bitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // Every image, masks included, is sent as JPEG at quality 90, which drops alpha;
        // transparent pixels come out black. That matches the "image/jpeg" mime type set on every
        // InlineData part.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON string.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Extract bitmap from Gemini response
     */
    private fun extractBitmapFromGeminiResponse(response: GeminiResponse): Result<Bitmap> {
        val parts = response.candidates?.firstOrNull()
            ?.content?.parts

        // Only the first part carrying inlineData is used; any further images in the response are
        // ignored.
        val imagePart = parts?.firstOrNull { it.inlineData != null }
            ?.inlineData?.data

        if (imagePart != null) {
            // Base64.decode throws IllegalArgumentException on malformed input; this is not caught
            // here but by the callers' generic catch, which turns it into a failure.
            val imageBytes = Base64.decode(imagePart, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            return if (bitmap != null) {
                Log.d(TAG, "Image processed successfully")
                Result.success(bitmap)
            } else {
                Result.failure(Exception("Failed to decode image"))
            }
        }

        // No image found - check if there's a text explanation
        val textResponse = parts?.firstOrNull { !it.text.isNullOrEmpty() }?.text
        // When the model declines to draw, its text part is what the caller receives as the error
        // message.
        val errorMsg = textResponse ?: "No image returned in response"
        Log.e(TAG, "Image operation failed: $errorMsg")
        return Result.failure(Exception(errorMsg))
    }

    /**
     * Generate image using Gemini models
     * Uses Gemini endpoint (:generateContent) via cloud function
     */
    private suspend fun generateWithGemini(modelName: String, prompt: String, aspectRatio: String): Result<Bitmap> {
        // Only Gemini gets this prefix; Imagen receives the prompt as given.
        val fullPrompt = "Generate a high-quality image of: $prompt"

        Log.d(TAG, "[Gemini] Sending to :generateContent endpoint")
        Log.d(TAG, "[Gemini] Model: $modelName")
        Log.d(TAG, "[Gemini] Requested Aspect Ratio: $aspectRatio")
        Log.d(TAG, "[Gemini] Final Prompt: $fullPrompt")

        // Build request parts
        val parts = listOf(GeminiPart(text = fullPrompt))

        // Add ImageConfig with aspect ratio if not default (1:1)
        val imageConfig = if (aspectRatio != "1:1") {
            ImageConfig(aspectRatio = aspectRatio)
        } else {
            null
        }

        Log.d(TAG, "[Gemini] ImageConfig aspectRatio: ${imageConfig?.aspectRatio ?: "default (1:1)"}")

        val request = GeminiRequest(
            contents = listOf(
                GeminiContent(
                    role = "user",
                    parts = parts
                )
            ),
            generationConfig = GenerationConfig(
                maxOutputTokens = 8192,
                temperature = 1.0f,
                responseModalities = listOf("IMAGE", "TEXT"),
                imageConfig = imageConfig
            )
        )

        val cloudRequest = CloudFunctionRequest(
            model = modelName,
            request = request,
            isImagen = false
        )

        val response = cloudFunctionService.generateImage(cloudRequest)
        val result = extractBitmapFromGeminiResponse(response)
        result.onSuccess { bitmap ->
            Log.d(TAG, "[Gemini] ✅ Image generated: ${bitmap.width}x${bitmap.height}")
        }
        return result
    }

    /**
     * Generate image using Imagen models
     * Uses Imagen endpoint (:predict) via cloud function
     */
    private suspend fun generateWithImagen(modelName: String, prompt: String, aspectRatio: String): Result<Bitmap> {
        Log.d(TAG, "[Imagen] Sending to :predict endpoint")
        Log.d(TAG, "[Imagen] Model: $modelName")
        Log.d(TAG, "[Imagen] Aspect Ratio: $aspectRatio")
        Log.d(TAG, "[Imagen] Prompt: $prompt")

        val request = ImagenCloudFunctionRequest(
            model = modelName,
            prompt = ImagenRequest(
                instances = listOf(ImagenInstance(prompt = prompt)),
                parameters = ImagenParameters(1, aspectRatio, "allow_adult")
            ),
            isImagen = true
        )

        val response = cloudFunctionService.generateImagenImage(request)
        val prediction = response.predictions?.firstOrNull()

        return if (prediction != null) {
            // A prediction whose bytesBase64Encoded is null or malformed throws here, and the
            // caller's catch turns that into a failure.
            val imageBytes = Base64.decode(prediction.bytesBase64Encoded, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            if (bitmap != null) {
                Log.d(TAG, "[Imagen] ✅ Image generated: ${bitmap.width}x${bitmap.height}")
                Result.success(bitmap)
            } else {
                Result.failure(Exception("Failed to decode Imagen image"))
            }
        } else {
            Result.failure(Exception("No image returned from Imagen"))
        }
    }

    /**
     * Get the configured image edit model from remote config
     */
    private val imageEditModelName: String
        get() {
            val config = remoteConfig
            // Edit and generation read the same remote-config key, so both always use the same
            // model. The fallback is used when the config cannot be loaded or holds no entries.
            return config?.imageModel ?: "gemini-2.0-flash-exp"
        }

    /**
     * Get the configured image generation model from remote config
     */
    private val imageGenerationModelName: String
        get() {
            val config = remoteConfig
            return config?.imageModel ?: "gemini-2.0-flash-exp"
        }

    private val remoteConfig: RemoteConfig?
        get() = RemoteConfigLoader.loadConfigs(context)?.firstOrNull()

    /**
     * Inpaint/Edit image based on text prompt
     * Uses the configured image model from remote config
     * @param prompt Edit prompt describing what to change
     * @param originalImage Original image bitmap
     * @param maskImage Optional mask bitmap
     * @return Result containing edited bitmap
     */
    suspend fun editImage(
        prompt: String,
        originalImage: Bitmap,
        maskImage: Bitmap? = null
    ): Result<Bitmap> {
        return editImage(imageEditModelName, prompt, originalImage, maskImage)
    }

    /**
     * Inpaint/Edit image based on text prompt with a specific model
     * @param modelName Specific model to use
     * @param prompt Edit prompt describing what to change
     * @param originalImage Original image bitmap
     * @param maskImage Optional mask bitmap
     * @return Result containing edited bitmap
     */
    suspend fun editImage(
        modelName: String,
        prompt: String,
        originalImage: Bitmap,
        maskImage: Bitmap? = null
    ): Result<Bitmap> = withContext(Dispatchers.IO) {
        try {
            // SECURITY: Verify app integrity before sending request
            if (!AppIntegrityChecker.isValid(context)) {
                Log.e(TAG, "Signature verification failed")
                return@withContext Result.failure(Exception("App integrity check failed"))
            }

            Log.d(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            Log.d(TAG, "║ ✏️ IMAGE EDIT REQUEST")
            Log.d(TAG, "║ Model: $modelName")
            Log.d(TAG, "║ Prompt: $prompt")
            Log.d(TAG, "║ Original Image: ${originalImage.width}x${originalImage.height}")
            Log.d(TAG, "║ Has Mask: ${maskImage != null}")
            Log.d(TAG, "║ Region: ${RegionSelector.getCurrentRegionName()}")
            Log.d(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

            // Build request parts
            val parts = mutableListOf<GeminiPart>()

            // Add original image
            parts.add(GeminiPart(inlineData = InlineData(
                mimeType = "image/jpeg",
                data = bitmapToBase64(originalImage)
            )))

            // Add mask if provided
            maskImage?.let {
                parts.add(GeminiPart(inlineData = InlineData(
                    mimeType = "image/jpeg",
                    data = bitmapToBase64(it)
                )))
            }

            // Add edit prompt
            parts.add(GeminiPart(text = prompt))

            val request = GeminiRequest(
                contents = listOf(
                    GeminiContent(
                        role = "user",
                        parts = parts
                    )
                ),
                generationConfig = GenerationConfig(
                    maxOutputTokens = 8192,
                    temperature = 1.0f,
                    responseModalities = listOf("IMAGE", "TEXT")
                )
            )

            val cloudRequest = CloudFunctionRequest(
                model = modelName,
                request = request,
                isImagen = false
            )

            val response = cloudFunctionService.generateImage(cloudRequest)
            extractBitmapFromGeminiResponse(response)

        } catch (e: retrofit2.HttpException) {
            // The error body can be read only once; it is captured here so both the log and the
            // returned message use it.
            val errorBody = e.response()?.errorBody()?.string()
            Log.e(TAG, "HTTP ${e.code()} Error editing image: $errorBody", e)
            Result.failure(Exception("HTTP ${e.code()}: ${errorBody ?: e.message()}"))
        } catch (e: Exception) {
            Log.e(TAG, "Error editing image: ${e.message}", e)
            // Exceptions come back as Result.failure rather than being thrown, so callers must
            // check the Result. CancellationException is an Exception too, so a cancelled
            // coroutine also returns a failure here instead of propagating the cancellation.
            Result.failure(e)
        }
    }

    /**
     * Generate new image from text prompt
     * Uses the configured image model and endpoint from remote config:
     * - Gemini models → uses :generateContent endpoint
     * - Imagen models → uses :predict endpoint
     * @param prompt Text description of the image to generate
     * @param styleExtension Optional prompt extension appended to the prompt
     * @return Result containing generated bitmap
     */
    suspend fun generateImage(prompt: String, styleExtension: String? = null): Result<Bitmap> {
        // The default overload always asks for a square image.
        return generateImage(imageGenerationModelName, prompt, aspectRatio = "1:1", styleExtension = styleExtension)
    }

    /**
     * Generate new image from text prompt with a specific model
     * @param modelName Specific model to use
     * @param prompt Text description of the image to generate
     * @param aspectRatio Target aspect ratio (e.g., "1:1", "16:9", "4:3")
     * @param styleExtension Optional prompt extension appended to the prompt
     * @return Result containing generated bitmap
     */
    suspend fun generateImage(modelName: String, prompt: String, aspectRatio: String = "1:1", styleExtension: String? = null): Result<Bitmap> =
        withContext(Dispatchers.IO) {
            try {
                // SECURITY: Verify app integrity before sending request
                if (!AppIntegrityChecker.isValid(context)) {
                    Log.e(TAG, "Signature verification failed")
                    return@withContext Result.failure(Exception("App integrity check failed"))
                }

                // Append style extension to prompt if provided
                val fullPrompt = if (!styleExtension.isNullOrEmpty()) {
                    "$prompt, $styleExtension"
                } else {
                    prompt
                }

                // The match is case-sensitive, so a configured name such as "Imagen-..." is sent
                // down the Gemini path; the check is the only thing that picks the endpoint and
                // the request shape.
                val isImagen = modelName.contains("imagen", ignoreCase = false)

                Log.d(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                Log.d(TAG, "║ 🎨 IMAGE GENERATION REQUEST")
                Log.d(TAG, "║ Model: $modelName")
                Log.d(TAG, "║ Is Imagen: $isImagen")
                Log.d(TAG, "║ Aspect Ratio: $aspectRatio")
                Log.d(TAG, "║ Style Extension: ${styleExtension ?: "(none)"}")
                Log.d(TAG, "║ Prompt: $prompt")
                Log.d(TAG, "║ Full Prompt: $fullPrompt")
                Log.d(TAG, "║ Region: ${RegionSelector.getCurrentRegionName()}")
                Log.d(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

                if (isImagen) {
                    generateWithImagen(modelName, fullPrompt, aspectRatio)
                } else {
                    generateWithGemini(modelName, fullPrompt, aspectRatio)
                }

            } catch (e: retrofit2.HttpException) {
                val errorBody = e.response()?.errorBody()?.string()
                Log.e(TAG, "HTTP ${e.code()} Error generating image: $errorBody", e)
                Result.failure(Exception("HTTP ${e.code()}: ${errorBody ?: e.message()}"))
            } catch (e: Exception) {
                Log.e(TAG, "Error generating image: ${e.message}", e)
                Result.failure(e)
            }
        }

    /**
     * Log current model configuration from remote config
     */
    fun logCurrentConfiguration() {
        val config = remoteConfig
        Log.i(TAG, "========== GEMINI IMAGE REST CLIENT CONFIGURATION ==========")
        Log.i(TAG, "Region: ${RegionSelector.getCurrentRegionName()}")
        Log.i(TAG, "Generation models: ${config?.generationModels()?.size ?: 0}")
        Log.i(TAG, "Editing models: ${config?.editingModels()?.size ?: 0}")
        Log.i(TAG, "=============================================================")
    }

    /**
     * Check if Gemini is configured for image generation
     */
    fun shouldUseGeminiForImageGeneration(): Boolean {
        val config = remoteConfig
        return config?.useGeminiForImages() ?: false
    }

    /**
     * Multi-image editing using a specific model
     * Sends multiple images + text prompt in a single request
     *
     * @param modelName Specific model to use
     * @param prompt Text instruction for the edit
     * @param images List of source images to send to the model
     * @return Result containing the post-edited bitmap
     */
    suspend fun editImage(
        modelName: String,
        prompt: String,
        images: List<Bitmap>
    ): Result<Bitmap> = withContext(Dispatchers.IO) {
        try {
            if (!AppIntegrityChecker.isValid(context)) {
                Log.e(TAG, "Signature verification failed")
                return@withContext Result.failure(Exception("App integrity check failed"))
            }

            Log.d(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            Log.d(TAG, "║ ✏️ IMAGE EDIT REQUEST (multi-image)")
            Log.d(TAG, "║ Model: $modelName")
            Log.d(TAG, "║ Prompt: $prompt")
            Log.d(TAG, "║ Image count: ${images.size}")
            images.forEachIndexed { idx, bmp ->
                Log.d(TAG, "║ Image[$idx]: ${bmp.width}x${bmp.height}")
            }
            Log.d(TAG, "║ Region: ${RegionSelector.getCurrentRegionName()}")
            Log.d(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

            val parts = mutableListOf<GeminiPart>()

            // Add all source images in order
            for (image in images) {
                parts.add(GeminiPart(inlineData = InlineData(
                    mimeType = "image/jpeg",
                    data = bitmapToBase64(image)
                )))
            }

            // Add text prompt last
            parts.add(GeminiPart(text = prompt))

            val request = GeminiRequest(
                contents = listOf(
                    GeminiContent(
                        role = "user",
                        parts = parts
                    )
                ),
                generationConfig = GenerationConfig(
                    maxOutputTokens = 8192,
                    temperature = 1.0f,
                    responseModalities = listOf("IMAGE", "TEXT")
                )
            )

            val cloudRequest = CloudFunctionRequest(
                model = modelName,
                request = request,
                isImagen = false
            )

            val response = cloudFunctionService.generateImage(cloudRequest)
            extractBitmapFromGeminiResponse(response)

        } catch (e: retrofit2.HttpException) {
            val errorBody = e.response()?.errorBody()?.string()
            Log.e(TAG, "HTTP ${e.code()} Error editing image (multi): $errorBody", e)
            Result.failure(Exception("HTTP ${e.code()}: ${errorBody ?: e.message()}"))
        } catch (e: Exception) {
            Log.e(TAG, "Error editing image (multi): ${e.message}", e)
            Result.failure(e)
        }
    }
}
