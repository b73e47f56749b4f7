/*
 * Chooses the message shown for a failed request by looking at every exception in the cause chain,
 * not only the outer one. The checks run in a fixed order. An integrity failure beats a network
 * error, a network error beats an HTTP status, and an HTTP status beats a content refusal. Only
 * when none of these applies does the kind of request pick a generic message.
 */
package com.norrania.gemmy.utility

import android.content.Context
import com.norrania.gemmy.R
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import retrofit2.HttpException

/** Turns a failed request into the message the user sees, by cause and by what was asked. */
object ErrorMessageHelper {

    enum class ErrorContext { TEXT_CHAT, IMAGE_EDITING, IMAGE_GENERATION, IMAGE_REGENERATION }

    fun getMessage(context: Context, error: Throwable, errorContext: ErrorContext): String {
        // generateSequence stops at the first null cause, so an exception with no cause gives a
        // one-element list.
        val chain = generateSequence(error) { it.cause }.toList()
        val text = chain.mapNotNull { it.message }.joinToString(" ")
        // A typed HttpException wins. Otherwise "HTTP 503" anywhere in the joined messages yields
        // 503, and no match leaves the code null.
        val httpCode = chain.filterIsInstance<HttpException>().firstOrNull()?.code()
            ?: Regex("HTTP (\\d{3})").find(text)?.groupValues?.get(1)?.toInt()
        val res = when {
            text.contains("integrity check", ignoreCase = true) -> R.string.api_error_integrity
            chain.any { it is UnknownHostException || it is ConnectException || it is NoRouteToHostException } ->
                R.string.api_error_no_connection
            chain.any { it is InterruptedIOException } -> R.string.api_error_timeout
            httpCode == 429 -> R.string.api_error_rate_limited
            httpCode == 503 -> R.string.api_error_busy
            // A 500 or 502 lands here. A 4xx other than 429 falls through to the content check and
            // then to the per-context message.
            httpCode != null && httpCode >= 500 -> R.string.api_error_server
            Regex("safety|blocked|prohibited", RegexOption.IGNORE_CASE).containsMatchIn(text) ->
                R.string.api_error_content_blocked
            else -> when (errorContext) {
                ErrorContext.TEXT_CHAT -> R.string.api_error_text_chat
                ErrorContext.IMAGE_EDITING -> R.string.api_error_image_editing
                ErrorContext.IMAGE_GENERATION -> R.string.api_error_image_generation
                ErrorContext.IMAGE_REGENERATION -> R.string.api_error_image_regeneration
            }
        }
        return context.getString(res)
    }
}
