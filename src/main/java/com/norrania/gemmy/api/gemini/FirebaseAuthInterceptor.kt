/*
 * Hands each request to the next link of the OkHttp chain as it is and returns that link's
 * response.
 */
package com.norrania.gemmy.api.gemini

import okhttp3.Interceptor
import okhttp3.Response

/** Interceptor on every cloud-function call; the calls go out as built. */
class FirebaseAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
