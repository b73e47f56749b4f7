// Plain stand-in for kotlinx.serialization's Triple serializer that R8 moved into this package (no public name): its three element serializers.
package ee

import kotlinx.serialization.KSerializer

class r1_2(@JvmField val a: KSerializer<*>, @JvmField val b: KSerializer<*>, @JvmField val c: KSerializer<*>)
