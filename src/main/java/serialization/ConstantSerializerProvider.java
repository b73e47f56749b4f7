/*
 * Returns the same KSerializer for every request. Equality and hashing follow the wrapped
 * serializer, so two providers around equal serializers compare equal.
 */
package serialization;

import java.util.List;

import kotlinx.serialization.KSerializer;

public final class ConstantSerializerProvider extends SerializerProvider {
    public final KSerializer serializer;

    public ConstantSerializerProvider(KSerializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public KSerializer serializerFor(List typeArgumentsSerializers) {
        return serializer;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConstantSerializerProvider sp
                && sp.serializer.equals(serializer);
    }

    @Override
    public int hashCode() {
        return serializer.hashCode();
    }
}
