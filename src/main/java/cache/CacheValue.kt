/*
 * Pairs a bitmap with string extras; toString labels it Value.
 */
package cache

import android.graphics.Bitmap

data class CacheValue(
    val bitmap: Bitmap,
    val extras: Map<String, String>
) {

    override fun toString(): String {
        return "Value(bitmap=$bitmap, extras=$extras)"
    }
}
