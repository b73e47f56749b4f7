// Plain stand-in for kotlinx.serialization's polymorphic serializer under the name its caller uses (no public name): base class and annotations.
package app.dispatch

import kotlin.reflect.KClass

class PolymorphicTypeSerializer(val baseClass: KClass<*>, val annotations: List<Annotation> = emptyList())
