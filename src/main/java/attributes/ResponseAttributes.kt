/*
 * Holds one attribute key for ResponseAdapter values, built once when the object initializes; the
 * file-wide opt-in covers any internal-API use here.
 */
@file:OptIn(io.ktor.utils.io.InternalAPI::class)

package attributes

import io.ktor.client.request.ResponseAdapter
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ResponseAttributes {

    @JvmField
    val responseAdapterKey: AttributeKey<ResponseAdapter>

    init {
        // Any failure of typeOf is caught and yields a key whose Kotlin type is null.
        val kType: KType? = try {
            typeOf<ResponseAdapter>()
        } catch (e: Throwable) {
            null
        }
        responseAdapterKey = AttributeKey("ResponseAdapterAttributeKey", TypeInfo(ResponseAdapter::class, kType))
    }

}
