/*
 * fileName serves both as the notification title and as the file name in Pictures, and the
 * transfer runs in the system service.
 */
package app.latex

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Hands an image URL to the system download manager, saved under Pictures with a notification.
 */
class ImageDownloader {
    fun download(context: Context, url: String, fileName: String): Long {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once with the download's id, before any bytes arrive. That id is what
        // the manager uses to query or cancel the download.
        return manager.enqueue(request)
    }
}
