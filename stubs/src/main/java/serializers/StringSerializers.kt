// Plain stand-in for kotlinx.serialization's String serializer that R8 moved into this package (no public name): its descriptor.
package serializers

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

object StringSerializers {
    @JvmField
    val descriptor: SerialDescriptor = String.serializer().descriptor
}
