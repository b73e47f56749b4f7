// Plain stand-in for the Moloco SDK's metrics HTTP API (an ad SDK): holds its client, sends nothing.
package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient

class AcmHttpApi(val httpClient: HttpClient, val apiUrl: String) : AcmApi
