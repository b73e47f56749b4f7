/*
 * Models a media stream's status as one of three outcomes: in progress with byte counts, complete
 * with its file, or failed with a download error.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaDownload
import java.io.File

sealed class StreamState {
    data class InProgress(val file: File, val progress: Progress) : StreamState()
    data class Complete(val file: File) : StreamState()
    data class Failure(val failure: MediaDownload.DownloadResult.DownloadError) : StreamState()

    data class Progress(
        val bytesDownloaded: Long,
        val totalBytes: Long
    )
}
