// Plain stand-in for kotlinx.serialization's class descriptor builder that R8 moved into this package (no public name): element names, descriptors and annotations.
package descriptors

import kotlinx.serialization.descriptors.SerialDescriptor

class EncoderBuilder {
    val elementNames = ArrayList<String>()
    val elementDescriptors = ArrayList<SerialDescriptor>()
    var annotations: List<Annotation> = emptyList()

    companion object {
        @JvmStatic
        fun addElement(builder: EncoderBuilder, name: String, descriptor: SerialDescriptor) {
            // A repeated name is kept here; kotlinx.serialization's builder rejects it.
            builder.elementNames.add(name)
            builder.elementDescriptors.add(descriptor)
        }
    }
}
