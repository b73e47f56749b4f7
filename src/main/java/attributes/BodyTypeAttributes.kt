package attributes

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import reflect.TypeInfo

object BodyTypeAttributes {

    @JvmField
    val bodyTypeKey: io.ktor.util.a_2<TypeInfo>

    /**
     * If typeOf throws, the key keeps the class and a null KType.
     */
    init {
        val kType: KType? = try {
            typeOf<TypeInfo>()
        } catch (e: Throwable) {
            null
        }
        bodyTypeKey = io.ktor.util.a_2("BodyTypeAttributeKey", TypeInfo(TypeInfo::class, kType))
    }

}
