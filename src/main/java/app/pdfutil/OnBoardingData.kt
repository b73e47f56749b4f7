/*
 * Gathers stateless helpers reached through one object: Parcel null-flag reading and writing,
 * flattening of PDF content objects into bytes, conversion between org.json trees and plain Kotlin
 * maps and lists, charset encoding and decoding, and a hand-written UTF-16 to UTF-8 transcoder for
 * a_2. The JSON helpers call each other recursively: parseJsonToMap and jsonObjectToMap feed
 * unwrapJsonValue, while toJsonString hands maps and collections to writeJsonValue. readParcelable
 * and writeParcelable share one wire format, an int of 1 or 0 followed by the payload only when it
 * is 1, so each read must match a write in the same order.
 */
package app.pdfutil

import android.os.Parcel
import android.os.Parcelable
import com.itextpdf.text.pdf.PRIndirectReference
import com.itextpdf.text.pdf.PRStream
import com.itextpdf.text.pdf.PdfArray
import com.itextpdf.text.pdf.PdfObject
import com.itextpdf.text.pdf.PdfReader
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer
import q8.c_2
import xd.a_2
import xd.i
import xd.j
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.Collections

object OnBoardingData {
    @JvmField
    var items: List<Any?>? = null

    /**
     * Reads out a nullable Parcelable by creator
     * @param in the parcel
     * @param creator the creator
     * @return the object or null if none supplied
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> readParcelable(
        `in`: Parcel, creator: Parcelable.Creator<*>
    ): T? {
        // Any nonzero int counts as present, and the flag must be read before the payload so the
        // creator starts at the object's first field.
        val isNotNull = `in`.readInt() != 0
        return if (isNotNull) {
            // The cast is unchecked, so a creator of the wrong type only fails later, where the
            // caller uses the result.
            creator.createFromParcel(`in`) as T?
        } else {
            null
        }
    }

    @JvmStatic
    fun requireNotNull(value: Any?, message: String) {
        // Only null leads to the c_2.i call; any non-null value, including an empty string or
        // zero, passes without it.
        if (value == null) {
            c_2.i(message)
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getPdfContentBytes(obj: PdfObject): ByteArray? {
        var obj = obj
        // Dispatches on the PDF object type; each branch either returns bytes or recurses until a
        // stream or array is reached.
        val type =
            obj.type()
        if (type == PdfObject.STREAM) {
            obj = PdfReader.getPdfObject(obj)
            return PdfReader.getStreamBytes(obj as PRStream?)
        } else if (type == PdfObject.ARRAY) {
            // Array elements are flattened in order into one buffer, each followed by a single
            // space, so two streams holding "A" and "B" yield "A B " with a trailing space.
            val baos = ByteArrayOutputStream()
            val array = obj as PdfArray
            val it =
                array.listIterator()
            while (it.hasNext()) {
                val item: PdfObject = it.next() as PdfObject
                val itemBytes: ByteArray? = getPdfContentBytes(item)
                baos.write(itemBytes)
                baos.write(' '.code)
            }
            return baos.toByteArray()
        } else if (type == PdfObject.INDIRECT) {
            // The reference is resolved first and the result is recursed on, so chains of
            // references and arrays of references all end in stream bytes.
            obj = PdfReader.getPdfObject(obj as PRIndirectReference?)
            return getPdfContentBytes(obj)
        }
        // Types other than stream, array or indirect reach this call with the object's class, and
        // the method then returns null.
        androidx.room.a_2.d(
            obj.javaClass, "Unable to handle Content of type "
        )
        return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun parseJsonToMap(json: String?): HashMap<String, Any?>? {
        // A JSON syntax error is caught here and passed to okhttp3.a_2.u, and the caller gets null
        // instead of an exception.
        return try {
            jsonObjectToMap(JSONObject(json))
        } catch (e: JSONException) {
            okhttp3.a_2.u(e)
            null
        }
    }

    @JvmStatic
    fun i.decodeString(charset: Charset = nd.a_2.a): String {
        // Fast path for UTF-8.
        if (charset == nd.a_2.a) {
            return j.g(this)
        }

        // Other charsets get a fresh decoder on each call, so no decoder state carries over
        // between calls.
        val decoder = charset.newDecoder()
        return nd.m_2.f(decoder, this)
    }

    @JvmStatic
    fun toJsonString(value: Any?): String? {
        // A null value yields the four-character JSON literal null, not a Kotlin null; a null
        // return only signals a serialization failure below.
        if (value == null) {
            return "null"
        }

        if (value is String) {
            return JSONObject.quote(value as String?)
        }

        if (value is Number) {
            try {
                return JSONObject.numberToString(value as Number?)
            } catch (e: JSONException) {
                okhttp3.a_2.m("Could not serialize number", e)
                return null
            }
        }

        if (value is Boolean) {
            return if (value == true) "true" else "false"
        }

        // Maps, collections and any other value go through a JSONStringer, so nested structures
        // come out as one JSON text.
        return try {
            val stringer = JSONStringer()
            writeJsonValue(value, stringer)
            stringer.toString()
        } catch (e: JSONException) {
            okhttp3.a_2.m("Failed to serialize JSON", e)
            null
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun writeJsonValue(value: Any?, stringer: JSONStringer) {
        // The recursion mirrors the value's shape: maps become objects, collections become arrays,
        // and everything else goes to JSONStringer.value, which decides how the leaf is written.
        if (value is Map<*, *>) {
            stringer.`object`()
            for (entry in value.entries) {
                // Keys are cast to String, so a map with non-String keys fails here with a
                // ClassCastException.
                stringer.key(entry.key as String?)
                writeJsonValue(entry.value, stringer)
            }
            stringer.endObject()
        } else if (value is Collection<*>) {
            stringer.array()
            for (element in value) {
                writeJsonValue(element, stringer)
            }
            stringer.endArray()
        } else {
            stringer.value(value)
        }
    }

    @JvmStatic
    fun String.encodeToBytes(charset: Charset): ByteArray {
        // Fast path for UTF-8.
        if (charset == nd.a_2.a) {
            val byteBuffer = nd.a_2.a.newEncoder().run {
                // REPORT makes encode throw on unpaired surrogates instead of replacing them.
                onMalformedInput(CodingErrorAction.REPORT)
                onUnmappableCharacter(CodingErrorAction.REPORT)
                encode(CharBuffer.wrap(this@encodeToBytes))
            }

            // When the backing array starts at offset zero and is exactly filled, it is returned
            // without copying; otherwise the remaining bytes are copied into a right-sized array.
            if (byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0 && byteBuffer.remaining() == byteBuffer.array().size) {
                return byteBuffer.array()
            }
            return ByteArray(byteBuffer.remaining()).also { byteBuffer.get(it) }
        }
        // Non-UTF-8 charsets use a new encoder over the whole string, from index 0 to its length.
        return hd.a_2.g(charset.newEncoder(), this, 0, length)
    }

    /**
     * Returns an unmodifiable copy of this [ArrayList].
     *
     * @see Collections.unmodifiableList
     * */
    @JvmStatic
    fun <T> ArrayList<T>.toUnmodifiableList(): List<T> =
        when (size) {
            // Returns optimized read-only immutable lists,
            // which don't retain the given collection.
            0 -> emptyList()
            // The single element is stored directly, so later changes to the receiver list do not
            // show through.
            1 -> Collections.singletonList(first())
            else -> Collections.unmodifiableList(ArrayList(this))
        }

    /**
     * Returns an unmodifiable copy of this [Map].
     *
     * @see Collections.unmodifiableMap
     * */
    @JvmStatic
    fun <K, V> Map<K, V>.toUnmodifiableMap(): Map<K, V> =
        when (size) {
            // Returns optimized read-only immutable maps,
            // which don't retain reference to original map.
            0 -> emptyMap()
            // Larger maps are copied into a LinkedHashMap, which keeps the receiver's iteration
            // order.
            1 -> entries.first().let { Collections.singletonMap(it.key, it.value) }
            else -> Collections.unmodifiableMap(LinkedHashMap(this))
        }

    /** Maps a JSON value (as returned by JSONObject) to Kotlin types  */
    @JvmStatic
    @Throws(JSONException::class)
    fun unwrapJsonValue(value: Any?): Any? =
        when (value) {
            is JSONObject -> jsonObjectToMap(value)
            is JSONArray -> {
                // The list is sized to the array length up front and filled by recursive
                // unwrapping, so nested arrays and objects become nested lists and maps.
                val items = ArrayList<Any?>(value.length())
                for (i in 0 until value.length()) {
                    items.add(unwrapJsonValue(value[i]))
                }
                items
            }
            // JSONObject.NULL marks a JSON null and turns into a Kotlin null; numbers, strings and
            // booleans pass through unchanged.
            JSONObject.NULL -> null
            else -> value
        }

    /** Converts a JSONObject instance to a map.  */
    @JvmStatic
    @Throws(JSONException::class)
    fun jsonObjectToMap(rootObject: JSONObject): HashMap<String, Any?>? {
        // A HashMap keeps no key order, so iteration order can differ from the JSON text.
        val map = HashMap<String, Any?>(rootObject.length())
        for (key in rootObject.keys()) {
            map[key] = unwrapJsonValue(rootObject[key])
        }
        return map
    }

    @JvmStatic
    fun a_2.writeUtf8(string: CharSequence) {
        val endIndex = string.length
        val text = string.toString()
        var c: Char
        c = ' '
        j.a(text.length, 0, endIndex)

        // Transcode a UTF-16 Java string to UTF-8 bytes.
        var index = 0
        // Each pass handles one UTF-16 unit, or two for a surrogate pair, writes 1 to 4 bytes and
        // advances both tail.c and this.c by that byte count.
        while (index < endIndex) {
            c = text[index]

            when {
                c < '\u0080' -> {
                    val tail = h(1)
                    val data = tail.a
                    // The offset makes data[segmentOffset + index] land at tail.c for the current
                    // index: tail.c 10 and index 3 give offset 7, so index 3 writes data[10].
                    val segmentOffset = tail.c - index
                    // The ASCII run is capped at tail.a() characters from the current index, so
                    // the inner loop never writes more bytes than that count.
                    val runLimit = minOf(endIndex, tail.a() + index)

                    // Emit a 1-byte character
                    data[segmentOffset + index++] = c.code.toByte()

                    // Fast-path contiguous runs of ASCII
                    while (index < runLimit) {
                        c = text[index]
                        if (c >= '\u0080') break
                        data[segmentOffset + index++] = c.code.toByte()
                    }

                    // runSize counts the bytes written in this run: with tail.c 10 and offset 7, a
                    // run ending at index 8 gives 8 + 7 - 10 = 5.
                    val runSize = index + segmentOffset - tail.c
                    when {
                        runSize == 1 -> {
                            tail.c += runSize
                            this.c += runSize
                        }
                        // A count outside 0..tail.a() makes error throw an IllegalStateException
                        // naming the count and the limit.
                        runSize < 0 || runSize > tail.a() -> {
                            error(
                                buildString {
                                    append("Invalid number of bytes written: ")
                                    append(runSize)
                                    append(". Should be in 0..")
                                    append(tail.a())
                                }
                            )
                        }
                        runSize != 0 -> {
                            // Emit userBytesWritten in one write
                            tail.c += runSize
                            this.c += runSize
                        }
                        else -> {
                            // Roll over
                            if (tail.b() == 0) d()
                        }
                    }
                }

                c < '\u0800' -> {
                    // Emit a 2-byte character
                    val tail = h(2)
                    // The two-byte form covers U+0080..U+07FF: for é (233) the bytes are 233 shr 6
                    // or 0xC0 = 0xC3, then 233 and 0x3F or 0x80 = 0xA9.
                    val codePoint = c.code

                    // 0b00000000_00000000_00000abc_defghijk
                    tail.a[tail.c++] = (codePoint shr 0x06 or 0x000000C0).toByte()
                    tail.a[tail.c++] = (codePoint and 0x0000003F or 0x00000080).toByte()

                    this.c += 2
                    index++
                }

                c in '\ud800'..'\udfff' -> {
                    // Get a UTF-16 surrogate character
                    val highSurrogate = c.code
                    // A high surrogate at the end of the string has no partner, so 0 is used,
                    // which fails the low-surrogate range check below.
                    val lowSurrogate = if (index + 1 < endIndex) {
                        text[index + 1].code
                    } else {
                        0
                    }

                    // The pair is accepted only when a high surrogate (D800..DBFF) is followed by
                    // a low one (DC00..DFFF); a lone low or unpaired high surrogate takes the '?'
                    // branch and consumes one unit. For U+1F600, stored as D83D DE00, the code
                    // point is 0x10000 + (0x3D shl 10 or 0x200) = 0x1F600.
                    if (highSurrogate <= 0xdbff && 0xdc00 <= lowSurrogate && lowSurrogate <= 0xdfff) {
                        // Calculate a Unicode code point from the surrogate pair
                        val codePoint =
                            0x00010000 + (highSurrogate and 0x03ff shl 10 or (lowSurrogate and 0x03ff))

                        // Emit a 4-byte (surrogate) character
                        val tail = h(4)

                        // 0b00000000_000abcde_fghijklm_nopqrstu
                        tail.a[tail.c++] = (codePoint shr 0x12 or 0x000000F0).toByte()
                        tail.a[tail.c++] =
                            (codePoint shr 0x0c and 0x0000003F or 0x00000080).toByte()
                        tail.a[tail.c++] =
                            (codePoint shr 0x06 and 0x0000003F or 0x00000080).toByte()
                        tail.a[tail.c++] = (codePoint and 0x0000003F or 0x00000080).toByte()
                        // 0b11110abc 0b10defghi 0b10jklmno 0b10pqrstu

                        this.c += 4
                        // Two UTF-16 units were consumed for four output bytes.
                        index += 2
                    } else {
                        // This isn't a code point. Emit a replacement character.
                        k('?'.code.toChar().code.toByte())
                        index++
                    }
                }

                else -> {
                    // Emit a 3-byte character
                    val tail = h(3)
                    val codePoint = c.code

                    // 0b00000000_00000000_abcdefgh_ijklmnop
                    tail.a[tail.c++] = (codePoint shr 0x0c or 0x000000E0).toByte()
                    tail.a[tail.c++] = (
                        codePoint shr 0x06 and 0x0000003F
                            or 0x00000080
                        )
                        .toByte()
                    tail.a[tail.c++] = (codePoint and 0x0000003F or 0x00000080)
                        .toByte()

                    this.c += 3
                    index++
                }
            }
        }
    }

    @JvmStatic
    fun Parcel.writeParcelable(
        p: Parcelable?, parcelableFlags: Int
    ) {
        val isNotNull = p != null
        // readParcelable checks this flag before calling the creator, so the payload is written
        // only when present.
        writeInt(if (isNotNull) 1 else 0)

        if (p != null) {
            p.writeToParcel(this, parcelableFlags)
        }
    }

    /** Returns the 1-based constant whose ordinal is this value, or 1 if there is none. */
    @JvmStatic
    fun Int.mapToConstant(): Int {
        // The loop returns this + 1 when this is in 0..5, so 3 maps to 4; any other value, such as
        // 6 or -1, falls through to the default.
        val values = intArrayOf(1, 2, 3, 4, 5, 6)
        var i = 0
        val j = values.size
        while (i < j) {
            val constant = values[i]
            if (constant - 1 == this) {
                return constant
            }
            ++i
        }
        return 1
    }
}
