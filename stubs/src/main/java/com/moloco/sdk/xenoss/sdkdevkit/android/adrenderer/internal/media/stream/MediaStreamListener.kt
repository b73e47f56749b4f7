// Plain stand-in for the Moloco SDK's media stream listener (an ad SDK), as its implementer calls it.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import java.io.File

interface MediaStreamListener {
    var state: StreamState
    fun onFileStarted(file: File)
    fun onFileProgress(file: File, progress: StreamState.Progress)
    fun onFileComplete(complete: StreamState.Complete)
    fun onFileFailed(failure: StreamState.Failure)
}
