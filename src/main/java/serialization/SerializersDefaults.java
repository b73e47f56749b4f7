/*
 * Holds one shared SerialModuleImpl built from five empty maps and a false final argument, so it
 * starts with no registrations of its own.
 */
package serialization;

import java.util.Collections;

import kotlinx.serialization.modules.SerialModuleImpl;

public abstract class SerializersDefaults {
    public static final SerialModuleImpl defaultModule =
            new SerialModuleImpl(
                    Collections.emptyMap(),
                    Collections.emptyMap(),
                    Collections.emptyMap(),
                    Collections.emptyMap(),
                    Collections.emptyMap(),
                    false);
}
