package serialization;

import kotlin.collections.z_2;

public abstract class SerializersDefaults {
    /**
     * One shared instance, built once when this class initializes.
     */
    public static final SerializersRegistry defaultModule =
            new SerializersRegistry(
                    z_2.p(),
                    z_2.p(),
                    z_2.p(),
                    z_2.p(),
                    z_2.p(),
                    false);
}
