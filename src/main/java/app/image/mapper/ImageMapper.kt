/*
 * ImageMapper turns one input into another form chosen by kind and returns null when it cannot map
 * the input. Resource cases take their context from options.a.
 */
package app.image.mapper

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import android.support.v4.media.session.f_2
import coil.request.l_2
import coil.util.e_2
import java.io.File
import java.nio.ByteBuffer
import okhttp3.HttpUrl

class ImageMapper(val kind: Int) {
    fun map(data: Any, options: l_2): Any? {
        return when (kind) {
            // ByteBuffer.wrap shares the array rather than copying it.
            0 -> ByteBuffer.wrap(data as ByteArray)
            1 -> {
                val uri = data as Uri
                if (e_2.d(uri) ||
                    !((uri.scheme == null || uri.scheme == "file") && (uri.path ?: "").startsWith('/') && uri.pathSegments.firstOrNull() != null)) null
                else if (uri.scheme != "file") File(uri.toString())
                else uri.path?.let(::File)
            }
            2 -> (data as HttpUrl).toString()
            3 -> {
                // Kaynak ID'si
                val resId = (data as Number).toInt()
                val context = options.a
                try {
                    if (context.resources.getResourceEntryName(resId) == null) {
                        return null
                    }
                } catch (e: Resources.NotFoundException) {
                    return null
                }
                Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$resId")
            }
            4 -> {
                // Uri
                val uri = data as Uri
                if (uri.scheme != ContentResolver.SCHEME_ANDROID_RESOURCE || uri.authority.isNullOrBlank() || uri.pathSegments.size != 2) {
                    return null
                }

                val packageName = uri.authority ?: ""
                val resources = options.a.packageManager.getResourcesForApplication(packageName)
                val id = resources.getIdentifier(uri.pathSegments[1], uri.pathSegments[0], packageName)
                if (id != 0) {
                    Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id")
                } else {
                    okhttp3.a_2.h(f_2.j(uri, "Invalid android.resource URI: "))
                    null
                }
            }
            else -> Uri.parse(data as String)
        }
    }
}
