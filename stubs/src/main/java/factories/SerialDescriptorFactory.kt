// Plain stand-in for kotlinx.serialization's descriptor factory that R8 moved into this package (no public name).
package factories

import descriptors.ElementOptionalPolicy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

object SerialDescriptorFactory {
    @JvmStatic
    fun buildDescriptor(name: String, policy: ElementOptionalPolicy, typeParameters: Array<SerialDescriptor>): SerialDescriptor =
        buildClassSerialDescriptor(name, *typeParameters)
}
