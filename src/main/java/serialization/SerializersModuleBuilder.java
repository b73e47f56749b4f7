/*
 * Registration callbacks keyed by class. registerSerializer is the only default method: it
 * forwards to registerDefaultProvider with a function that ignores its argument and returns the
 * given serializer every time.
 */
package serialization;

import kotlin.reflect.KClass;

import functions.Consumer2;

import kotlinx.serialization.KSerializer;

public interface SerializersModuleBuilder {

    void registerContextualProvider(KClass kClass, Consumer2 provider);

    void registerPolymorphic(KClass kClass, KClass kClass2, KSerializer serializer);

    void registerDefaultProvider(KClass kClass, Consumer2 defaultProvider);

    void registerProvider(KClass kClass, Consumer2 provider);

    default void registerSerializer(KClass kClass, KSerializer serializer) {
        this.registerDefaultProvider(kClass, arg -> serializer);
    }
}
