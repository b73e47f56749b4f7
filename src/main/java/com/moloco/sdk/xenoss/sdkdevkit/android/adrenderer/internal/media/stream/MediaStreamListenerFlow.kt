/*
 * Tracks the latest download state of a streamed media file and, while streamStatusFlow is being
 * collected, also emits each change into that flow. Each listener method first overwrites state,
 * then calls the matching nullable callback, which is non-null only during collection.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import java.io.File
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class MediaStreamListenerFlow(
    override var state: StreamState
) : MediaStreamListener {

    // Set while streamStatusFlow is collected; forward each state change into the flow
    private var onFileAvailable: ((File) -> Unit)? = null
    private var onProgress: ((File, StreamState.Progress) -> Unit)? = null
    private var onComplete: ((StreamState.Complete) -> Unit)? = null
    private var onFailure: ((StreamState.Failure) -> Unit)? = null

    override fun onFileStarted(file: File) {
        // A newly started file is reported as zero of zero bytes until the first progress event
        // arrives.
        this.state = StreamState.InProgress(file, StreamState.Progress(0,0))
        onFileAvailable?.invoke(file)
    }

    override fun onFileProgress(file: File, progress: StreamState.Progress) {
        this.state = StreamState.InProgress(file, progress)
        onProgress?.invoke(file, progress)
    }

    override fun onFileComplete(complete: StreamState.Complete) {
        this.state = complete
        onComplete?.invoke(complete)
    }

    override fun onFileFailed(failure: StreamState.Failure) {
        this.state = failure
        onFailure?.invoke(failure)
    }

    /**
     * Cold flow: the callbacks are installed only when collection starts, so earlier events are
     * visible only through state and are not re-emitted.
     */
    val streamStatusFlow: Flow<StreamState> = callbackFlow {
        onFileAvailable = { file ->
            trySend(StreamState.InProgress(file, StreamState.Progress(0, 0)))
        }
        onProgress = { file, progress ->
            trySend(StreamState.InProgress(file, progress))
        }
        onComplete = { complete ->
            trySend(complete)
        }
        onFailure = { failure ->
            trySend(failure)
        }
        // Keeps the flow open until the collector cancels, then detaches the callbacks.
        awaitClose {
            onFileAvailable = null
            onProgress = null
            onComplete = null
            onFailure = null
        }
    }
}
