// Plain stand-in for a kotlinx.serialization descriptor option that R8 moved into this package (no public name).
package descriptors

enum class ElementOptionalPolicy { DEFAULT }
