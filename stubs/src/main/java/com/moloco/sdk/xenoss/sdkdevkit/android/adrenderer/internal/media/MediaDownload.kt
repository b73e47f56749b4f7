// Plain stand-in for the Moloco SDK's media download results (an ad SDK): the error kinds only.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

interface MediaDownload {
    sealed class DownloadResult {
        sealed class DownloadError : DownloadResult()
    }
}
