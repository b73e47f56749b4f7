// Plain stand-in for the Moloco SDK's metrics API (an ad SDK): nothing is sent.
package com.moloco.sdk.acm.http

interface AcmApi
