/*
 * Cache key made of a string plus string extras that can cross a Parcel; writing puts the key, the
 * extra count, then each key and value in map order, and reading is left to a shared
 * ParcelCreator.
 */
package cache

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreator

data class CacheKey(
    val key: String,
    val extras: Map<String, String>
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeInt(extras.size)
        for ((key, value) in extras) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    override fun toString(): String {
        return "Key(key=$key, extras=$extras)"
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<CacheKey> = ParcelCreator(28) as Parcelable.Creator<CacheKey>
    }

}
