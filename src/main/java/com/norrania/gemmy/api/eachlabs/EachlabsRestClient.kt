/*
 * Sends text prompts, image prompts and image edits through a Retrofit service to a proxy endpoint
 * and turns each reply into a Kotlin Result. Each public suspend method runs on the IO dispatcher
 * and first calls AppIntegrityChecker.verify. If that returns false, the method returns a failure
 * before any network call. Otherwise it builds an EachlabsRequest, taking the model name from the
 * first RemoteConfig entry or a fixed default. A reply counts as success only when status is
 * "success" and output is non-null; for the image methods, output is read as a URL and fetched
 * into a Bitmap.
 */
package com.norrania.gemmy.api.eachlabs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.gemini.FirebaseAuthInterceptor
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import signature.AppIntegrityChecker

/**
 * The constructor is private, so instances come only from getInstance, which keeps one OkHttp and
 * Retrofit setup per process.
 */
class EachlabsRestClient private constructor(private val context: Context) {

    companion object {
        private const val TAG = "EachlabsRestClient"
        // Cloud Functions proxy endpoint
        private val BASE_URL get() = "${com.norrania.gemmy.api.gemini.RegionSelector.getBestBaseUrl()}/"
        // 300 seconds (5 minutes) timeout
        private const val TIMEOUT_SECONDS = 300L

        /**
         * Volatile lets the unlocked first read in getInstance see a fully built instance written
         * by another thread.
         */
        @Volatile
        private var instance: EachlabsRestClient? = null

        /**
         * Uses double-checked locking: the second null check inside the lock stops two threads
         * that both passed the first check from each building a client. The application context is
         * stored so that this static reference does not hold on to an Activity.
         */
        fun getInstance(context: Context): EachlabsRestClient {
            return instance ?: synchronized(this) {
                instance ?: EachlabsRestClient(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private val cloudFunctionService: EachlabsCloudFunctionService

    /**
     * The auth interceptor is added before the logging one, so logging would see the Authorization
     * header. Redacting that header matters only if the level is raised from NONE. Connect and
     * read wait up to 300 seconds, but writes wait only 60.
     */
    init {
        // Setup logging
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }

        // Redact the Firebase ID Token from the logs
        loggingInterceptor.redactHeader("Authorization")

        // Setup OkHttpClient with timeouts and interceptors
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(FirebaseAuthInterceptor())
            .addInterceptor(loggingInterceptor)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        // Setup Retrofit for Cloud Function proxy
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // One service object is built here and shared by sendMessage, generateImage and editImage.
        cloudFunctionService = retrofit.create(EachlabsCloudFunctionService::class.java)
    }

    /**
     * JPEG at quality 90 drops any alpha channel. NO_WRAP keeps the Base64 text on a single line
     * with no newlines, so it fits in one JSON string field.
     */
    private fun bitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
        val byteArray = outputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    /**
     * Returns null in two cases: when any exception is thrown (which is logged), or when
     * BitmapFactory cannot decode the bytes. Both callers turn null into a failure Result.
     */
    private fun downloadImage(imageUrl: String): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection()
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            BitmapFactory.decodeStream(connection.getInputStream())
        } catch (e: Exception) {
            Log.e(TAG, "Error downloading image: ${e.message}", e)
            null
        }
    }

    /**
     * Reloads the configs on every call and uses only the first entry. Returns null when the
     * loader returns null or an empty list, and the model-name getters then fall back to their
     * defaults.
     */
    private fun getRemoteConfig(): RemoteConfig? {
        return RemoteConfigLoader.loadConfigs(context)?.firstOrNull()
    }

    /**
     * Send a message to the AI model via Cloud Functions.
     * Note: API key is managed server-side in Cloud Functions, not on the client.
     */
    suspend fun sendMessage(prompt: String): Result<String> {
        // Offload heavy work (like signature verification)
        return withContext(Dispatchers.IO) {
            // The try also covers the integrity check, so an exception thrown by verify becomes a
            // failure Result too.
            try {
                // 1. APP INTEGRITY CHECK
                val isIntegrityValid = AppIntegrityChecker.verify(context)

                if (!isIntegrityValid) {
                    Log.e(TAG, "Signature verification failed")
                    // return@withContext leaves only the withContext block, and the failure
                    // becomes the method's result.
                    return@withContext Result.failure(Exception("App integrity check failed"))
                }

                val textModelName = getTextModelName()
                Log.d(TAG, "Sending text request to EachLabs with model: $textModelName")

                val request = EachlabsRequest(
                    model = textModelName,
                    input = EachlabsInput(
                        prompt = prompt,
                    )
                )

                // Network, HTTP or conversion errors thrown here go to the catch below.
                val response = cloudFunctionService.predict(request)

                // EachLabs returns "output" on success, "error" on failure
                when {
                    // A reply with status "success" but a null output still takes the else branch;
                    // if it also has no error field, the message is "Unknown error".
                    response.status == "success" && response.output != null -> {
                        // Only the first 100 characters are logged, so long replies do not flood
                        // the log.
                        Log.d(TAG, "Text response received: ${response.output.take(100)}...")
                        Result.success(response.output)
                    }
                    else -> {
                        val errorMessage = response.error ?: "Unknown error"
                        Log.e(TAG, "EachLabs error: $errorMessage")
                        Result.failure(Exception(errorMessage))
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error sending message: ${e.message}", e)
                Result.failure(e)
            }
        }
    }

    /**
     * Generate an image from text via Cloud Functions.
     * Note: API key is managed server-side in Cloud Functions, not on the client.
     * @param prompt The text description for image generation
     * @param aspectRatio Aspect ratio of the generated image
     */
    suspend fun generateImage(prompt: String, aspectRatio: String = "1:1"): Result<Bitmap> {
        // Follows the same integrity, request and reply steps as sendMessage, but needs one more
        // network fetch for the image.
        return withContext(Dispatchers.IO) {
            try {
                // 1. APP INTEGRITY CHECK
                val isIntegrityValid = AppIntegrityChecker.verify(context)

                if (!isIntegrityValid) {
                    Log.e(TAG, "Signature verification failed")
                    return@withContext Result.failure(Exception("App integrity check failed"))
                }
                val imageModelName = getImageModelName()
                Log.d(TAG, "Generating image with EachLabs model: $imageModelName")

                val request = EachlabsRequest(
                    model = imageModelName,
                    input = EachlabsInput(
                        prompt = prompt,
                        aspectRatio = aspectRatio
                    )
                )

                // Uses the model from getImageModelName, the same one editImage uses.
                val response = cloudFunctionService.predict(request)

                when {
                    response.status == "success" && response.output != null -> {
                        // Here output is treated as a URL to download, whereas sendMessage returns
                        // output itself as the text.
                        val bitmap = downloadImage(response.output)
                        if (bitmap != null) {
                            Log.d(TAG, "Image generated successfully")
                            Result.success(bitmap)
                        } else {
                            // This branch means the proxy succeeded but the image fetch or decode
                            // did not.
                            Result.failure(Exception("Failed to download generated image"))
                        }
                    }
                    else -> {
                        val errorMessage = response.error ?: "Unknown error"
                        Log.e(TAG, "EachLabs image error: $errorMessage")
                        Result.failure(Exception(errorMessage))
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error generating image: ${e.message}", e)
                Result.failure(e)
            }
        }
    }

    /**
     * Edit an existing image via Cloud Functions.
     * Note: API key is managed server-side in Cloud Functions, not on the client.
     * @param prompt Description of what to change in the image
     * @param originalImage The original image
     * @param maskImage Optional mask image
     */
    suspend fun editImage(prompt: String, originalImage: Bitmap, maskImage: Bitmap? = null): Result<Bitmap> {
        // Runs both images through JPEG compression and Base64 on the IO dispatcher before
        // sending.
        return withContext(Dispatchers.IO) {
            try {
                // 1. APP INTEGRITY CHECK
                val isIntegrityValid = AppIntegrityChecker.verify(context)

                if (!isIntegrityValid) {
                    Log.e(TAG, "Signature verification failed")
                    return@withContext Result.failure(Exception("App integrity check failed"))
                }
                val imageModelName = getImageModelName()
                Log.d(TAG, "Editing image with EachLabs model: $imageModelName")

                val originalImageBase64 = bitmapToBase64(originalImage)
                // With no mask given, maskImage stays null in the request input.
                val maskImageBase64 = maskImage?.let { bitmapToBase64(it) }

                val request = EachlabsRequest(
                    model = imageModelName,
                    input = EachlabsInput(
                        prompt = prompt,
                        originalImage = originalImageBase64,
                        maskImage = maskImageBase64
                    )
                )

                val response = cloudFunctionService.predict(request)

                when {
                    response.status == "success" && response.output != null -> {
                        // As in generateImage, output is a URL that is downloaded with a 30-second
                        // connect and read limit.
                        val bitmap = downloadImage(response.output)
                        if (bitmap != null) {
                            Log.d(TAG, "Image edited successfully")
                            Result.success(bitmap)
                        } else {
                            Result.failure(Exception("Failed to download edited image"))
                        }
                    }
                    else -> {
                        val errorMessage = response.error ?: "Unknown error"
                        Log.e(TAG, "EachLabs edit error: $errorMessage")
                        Result.failure(Exception(errorMessage))
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Error editing image: ${e.message}", e)
                Result.failure(e)
            }
        }
    }

    /**
     * Get the current text model name from RemoteConfig.
     */
    fun getTextModelName(): String {
        val config = getRemoteConfig()
        // Falls back to this default when there is no config or its modelName is null.
        return config?.modelName ?: "gemini-2-0-flash-lite"
    }

    /**
     * Get the current image model name from RemoteConfig.
     */
    fun getImageModelName(): String {
        val config = getRemoteConfig()
        // This fallback applies to both generation and editing.
        return config?.imageModel ?: "nano-banana-edit"
    }

    /**
     * Log current configuration
     */
    fun logCurrentConfiguration() {
        // The fallback names logged here repeat the defaults in the two getters by hand, so
        // changing a default means changing both places.
        val config = getRemoteConfig()
        Log.i(TAG, "========== EACHLABS REST CLIENT CONFIGURATION ==========")
        Log.i(TAG, "Text Model: ${config?.modelName ?: "gemini-2-0-flash-lite (default)"}")
        Log.i(TAG, "Image Model: ${config?.imageModel ?: "nano-banana-edit (default)"}")
        Log.i(TAG, "API Key Source: Cloud Functions (server-side)")
        Log.i(TAG, "========================================================")
    }
}
