/*
 * Resolves the server base URL from a JVM system property or the built-in default and takes a
 * display name from its host.
 */
package com.norrania.gemmy.api.gemini

import java.net.URI

/**
 * Base URL of the cloud functions. One setting, the system property [BASE_URL_PROPERTY],
 * points every client at another server (such as the local stand-in); without it the
 * placeholder URL is used.
 */
object RegionSelector {
    const val BASE_URL_PROPERTY = "gemmy.baseUrl"
    private const val DEFAULT_BASE_URL = "https://functions.example"

    /** The base URL without a trailing slash. */
    fun getBestBaseUrl(): String =
        (System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL).trimEnd('/')

    /**
     * Yields "default" when the URL has no host; for example, "localhost:8080" parses with
     * "localhost" as its scheme and no host.
     */
    fun getCurrentRegionName(): String =
        try { URI(getBestBaseUrl()).host ?: "default" } catch (_: Exception) { "default" }
}
