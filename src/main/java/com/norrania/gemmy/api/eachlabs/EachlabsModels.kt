/*
 * Under Gson's default settings, null fields of EachlabsInput are left out, so a text request
 * carries only the prompt.
 */
package com.norrania.gemmy.api.eachlabs

/** Bodies of the EachLabs predict cloud function; images go in as base64 JPEG, out as a URL. */
data class EachlabsInput(
    val prompt: String,
    val aspectRatio: String? = null,
    val originalImage: String? = null,
    val maskImage: String? = null
)

data class EachlabsRequest(val model: String, val input: EachlabsInput)

data class EachlabsResponse(val status: String? = null, val output: String? = null, val error: String? = null)
