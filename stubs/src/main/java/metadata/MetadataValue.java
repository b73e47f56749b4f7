// Plain stand-in for Firebase Storage's metadata value that R8 moved into this package (no public name): a value and whether the user set it.
package metadata;

public class MetadataValue {
    public final Object value;
    public final boolean userProvided;

    private MetadataValue(Object value, boolean userProvided) {
        this.value = value;
        this.userProvided = userProvided;
    }

    public static MetadataValue withDefault(Object value) {
        return new MetadataValue(value, false);
    }

    public static MetadataValue withUser(Object value) {
        return new MetadataValue(value, true);
    }
}
