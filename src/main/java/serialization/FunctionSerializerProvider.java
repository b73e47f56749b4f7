/*
 * Builds a serializer per request by passing the type-argument serializers to the stored function
 * and casting its result. A non-serializer result throws ClassCastException.
 */
package serialization;

import java.util.List;

import functions.Consumer2;

import kotlinx.serialization.KSerializer;

public final class FunctionSerializerProvider extends SerializerProvider {
    public final Consumer2 provider;

    public FunctionSerializerProvider(Consumer2 provider) {
        this.provider = provider;
    }

    @Override
    public KSerializer serializerFor(List typeArgumentsSerializers) {
        return (KSerializer) provider.invoke(typeArgumentsSerializers);
    }
}
