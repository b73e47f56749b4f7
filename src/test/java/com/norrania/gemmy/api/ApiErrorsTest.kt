/*
 * Robolectric tests of failures. One is a Gemini request made without the integrity shadow. The
 * others check how ErrorMessageHelper picks a user message from the exception type, the message
 * text, the cause and the ErrorContext.
 */
package com.norrania.gemmy.api

import android.content.Context
import com.norrania.gemmy.R
import com.norrania.gemmy.api.gemini.GeminiRestClient
import com.norrania.gemmy.utility.ErrorMessageHelper
import com.norrania.gemmy.utility.ErrorMessageHelper.ErrorContext
import java.net.ConnectException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ApiErrorsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun withoutValidSignatureRequestEndsInIntegrityError() = runBlocking {
        StubServer.shared()
        val client = GeminiRestClient.getInstance(context)
        // Without ShadowAppIntegrityChecker the check fails. sendMessage reports this as a failed
        // Result, while streamMessage throws when its flow is collected.
        val error = client.sendMessage("Tell me about owls").exceptionOrNull()!!
        assertEquals("App integrity check failed", error.message)
        assertThrows(Exception::class.java) { runBlocking { client.streamMessage("Tell me about owls").toList() } }
        // This failure maps to the dedicated integrity string rather than to the text-chat
        // fallback.
        assertEquals(context.getString(R.string.api_error_integrity),
            ErrorMessageHelper.getMessage(context, error, ErrorContext.TEXT_CHAT))
    }

    @Test
    fun errorMessagesFollowTheCause() {
        fun message(e: Throwable, where: ErrorContext) = ErrorMessageHelper.getMessage(context, e, where)
        // A 503 is recognised both from a retrofit HttpException and from a plain message that
        // contains "HTTP 503", in either context.
        val busy = HttpException(Response.error<Any>(503, "".toResponseBody()))
        assertEquals(context.getString(R.string.api_error_busy), message(busy, ErrorContext.TEXT_CHAT))
        assertEquals(context.getString(R.string.api_error_busy), message(Exception("HTTP 503: overloaded"), ErrorContext.IMAGE_GENERATION))
        // A ConnectException found as the cause of a wrapping exception still maps to the
        // no-connection message.
        assertEquals(context.getString(R.string.api_error_no_connection),
            message(RuntimeException("wrapped", ConnectException("refused")), ErrorContext.TEXT_CHAT))
        assertEquals(context.getString(R.string.api_error_content_blocked),
            message(Exception("Image blocked by safety filter"), ErrorContext.IMAGE_EDITING))
        // Unrecognised messages fall back to a string chosen by ErrorContext, so image editing and
        // text chat get different ones.
        assertEquals(context.getString(R.string.api_error_image_editing), message(Exception("odd"), ErrorContext.IMAGE_EDITING))
        assertEquals(context.getString(R.string.api_error_text_chat), message(Exception("odd"), ErrorContext.TEXT_CHAT))
    }
}
