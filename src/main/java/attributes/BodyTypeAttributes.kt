/*
 * Holds one attribute key typed by TypeInfo, with its Kotlin type when reflection can supply it.
 */
package attributes

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo

object BodyTypeAttributes {

    @JvmField
    val bodyTypeKey: AttributeKey<TypeInfo>

    init {
        // A throwing typeOf leaves the key with the class alone.
        val kType: KType? = try {
            typeOf<TypeInfo>()
        } catch (e: Throwable) {
            null
        }
        bodyTypeKey = AttributeKey("BodyTypeAttributeKey", TypeInfo(TypeInfo::class, kType))
    }

}
