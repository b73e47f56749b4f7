/*
 * Keeps the first HTTP client and API URL passed to configure, and builds one AcmHttpApi from them
 * lazily when getService is first called.
 */
package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient

internal object AcmHttpConfig {
    private lateinit var httpClient: HttpClient
    private lateinit var apiUrl: String

    /**
     * configure must run before the first getService, or reading the lateinit fields throws.
     */
    @get:JvmName("lazyService") private val service: AcmApi by lazy { createService() }

    @JvmStatic
    fun createService(): AcmHttpApi {
        return AcmHttpApi(httpClient, apiUrl)
    }

    // Only the first configuration is kept.
    fun configure(httpClient: HttpClient, apiUrl: String) {
        if (this::httpClient.isInitialized) return
        this.httpClient = httpClient
        this.apiUrl = apiUrl
    }

    fun getService(): AcmApi {
        return service
    }
}
