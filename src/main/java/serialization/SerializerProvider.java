/*
 * Base for types mapping a list of type-argument serializers to one KSerializer.
 */
package serialization;

import java.util.List;

import kotlinx.serialization.KSerializer;

public abstract class SerializerProvider {

    public abstract KSerializer serializerFor(List typeArgumentsSerializers);
}
