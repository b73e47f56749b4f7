package attributes

import headers.RequestHeaders
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import reflect.TypeInfo

object ResponseAttributes {

    @JvmField
    val responseAdapterKey: io.ktor.util.a_2<ResponseAdapter>

    /**
     * typeOf may throw at runtime. The key then falls back to class-only type info with a null
     * KType.
     */
    init {
        val kType: KType? = try {
            typeOf<ResponseAdapter>()
        } catch (e: Throwable) {
            null
        }
        responseAdapterKey = io.ktor.util.a_2("ResponseAdapterAttributeKey", TypeInfo(ResponseAdapter::class, kType))
    }

}

/**
 * Delegates to RequestHeaders.set on this builder's headers.
 */
fun HttpResponseBuilder.setHeader(value: String) {
    RequestHeaders.set(this.headers, value)
}
