/*
 * Turns text into speech through the tts cloud function and plays it. synthesize returns decoded
 * audio bytes or null. playAudio writes them to one cache file and plays it with a single
 * MediaPlayer, and pause, resume, seek and stop act on that player. isPaused is the only playback
 * state kept, and stopPlayback resets it while releasing the player.
 */
package com.norrania.gemmy.api.tts

import android.content.Context
import android.media.MediaPlayer
import android.util.Base64
import android.util.Log
import com.norrania.gemmy.api.gemini.FirebaseAuthInterceptor
import com.norrania.gemmy.api.gemini.RegionSelector
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

data class TtsRequest(
    val text: String,
    val languageCode: String,
    val voiceName: String,
    val speakingRate: Float,
    val pitch: Float
)

/** [audioContent] is the base64 of the audio file (WAV or MP3). */
data class TtsResponse(val audioContent: String? = null, val mimeType: String? = null)

interface TtsCloudFunctionService {
    @POST("tts/synthesize")
    suspend fun synthesize(@Body request: TtsRequest): TtsResponse
}

/**
 * Cloud text-to-speech: the cloud function synthesizes the voice chosen in the voice settings, and
 * one MediaPlayer plays it (a new playback stops the one before).
 */
class CloudTtsClient private constructor(private val context: Context) {

    /**
     * Retrofit needs a base URL ending in '/', so the slash RegionSelector strips is added back;
     * reads wait up to 60 seconds for synthesis.
     */
    private val service: TtsCloudFunctionService = Retrofit.Builder()
        .baseUrl("${RegionSelector.getBestBaseUrl()}/")
        .client(OkHttpClient.Builder().addInterceptor(FirebaseAuthInterceptor()).readTimeout(60, TimeUnit.SECONDS).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TtsCloudFunctionService::class.java)

    private var player: MediaPlayer? = null

    var isPaused: Boolean = false
        private set

    /** The audio for [text], or null when the call fails. */
    suspend fun synthesize(text: String, languageCode: String, voiceName: String, speakingRate: Float, pitch: Float): ByteArray? =
        withContext(Dispatchers.IO) {
            // Any failure, including an undecodable base64 string, yields null, as does a reply
            // without audioContent.
            try {
                service.synthesize(TtsRequest(text, languageCode, voiceName, speakingRate, pitch))
                    .audioContent?.let { Base64.decode(it, Base64.DEFAULT) }
            } catch (e: Exception) {
                Log.e(TAG, "Speech synthesis failed: ${e.message}", e)
                null
            }
        }

    fun playAudio(audio: ByteArray, onStart: () -> Unit = {}, onEnd: () -> Unit = {}) {
        // Every playback reuses the same file, so the old player is released before that file is
        // overwritten.
        stopPlayback()
        try {
            val file = File(context.cacheDir, "tts_playback.audio").apply { writeBytes(audio) }
            player = MediaPlayer().apply {
                setDataSource(file.path)
                // Preparation is asynchronous; onStart runs only once the audio actually starts.
                setOnPreparedListener { it.start(); onStart() }
                // Releases the player when the audio ends, so a later pause, resume or seek finds
                // nothing to act on.
                setOnCompletionListener { stopPlayback(); onEnd() }
                prepareAsync()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Playback failed: ${e.message}", e)
            stopPlayback()
            // onEnd also runs on failure, letting callers reset the same way as after a normal
            // end.
            onEnd()
        }
    }

    fun stopPlayback() {
        player?.release()
        player = null
        isPaused = false
    }

    fun pausePlayback() {
        // Only a playing player is paused; a call while preparing or already paused changes
        // nothing.
        player?.takeIf { it.isPlaying }?.let { it.pause(); isPaused = true }
    }

    fun resumePlayback() {
        player?.takeIf { isPaused }?.let { it.start(); isPaused = false }
    }

    fun seekTo(position: Int) {
        // The position is in milliseconds, and nothing happens when no player is loaded.
        player?.seekTo(position)
    }

    companion object {
        private const val TAG = "CloudTtsClient"

        @Volatile
        private var instance: CloudTtsClient? = null

        fun getInstance(context: Context): CloudTtsClient =
            instance ?: synchronized(this) {
                instance ?: CloudTtsClient(context.applicationContext).also { instance = it }
            }
    }
}
