// Plain stand-in for kotlinx.serialization's object serializer that R8 moved into this package (no public name): its class annotations.
package serializers

open class AnnotatedObjectSerializer(@JvmField val classAnnotations: List<Annotation> = emptyList())
